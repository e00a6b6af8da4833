/*
 * Keeps kiosk session state in static fields that every screen shares, and sets up the shared
 * image loader. clearAll resets the per-customer fields between visits, while shopPhone,
 * dataEntryCaseStyle, settings and weather keep their values. ImageHelper depends on the loader
 * and options that initializeImageLoader sets up.
 */
package com.norvatro.shopkiosk.Helpers;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.norvatro.shopkiosk.Objects.CustomerItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class GlobalState extends Application {
    public static String shopPhone = "";
    public static String CustID = "";
    public static String VehicleID = "";
    public static int dataEntryCaseStyle = 0;
    /**
     * Lists collected for the current customer. clearAll empties them in place, so any other code
     * holding these lists sees them empty.
     */
    public static ArrayList<String> weatherShoppingCart = new ArrayList<>();
    public static ArrayList<String> recommendationsShoppingCart = new ArrayList<>();
    public static ArrayList<String> popularJobsShoppingCart = new ArrayList<>();
    public static ArrayList<String> sureTrackShoppingCart = new ArrayList<>();
    public static String additionalNote = "";
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static DisplayImageOptions options;
    public static SettingsHelper settings;
    public static WeatherHelper weather;
    public static ArrayList<String> notesForEstimate = new ArrayList<>();
    public static CustomerItem reversePhoneCustomer;

    /**
     * Leaves shopPhone, dataEntryCaseStyle, settings, weather, options and the image loader
     * untouched.
     */
    public static void clearAll() {
        CustID = "";
        VehicleID = "";
        weatherShoppingCart.clear();
        recommendationsShoppingCart.clear();
        popularJobsShoppingCart.clear();
        sureTrackShoppingCart.clear();
        additionalNote = "";
        reversePhoneCustomer = null;
        notesForEstimate.clear();
    }

    public static void initializeImageLoader(Context context) {
        // Rebuilt on every call. Images are cached neither in memory nor on disk, and they decode
        // as RGB_565: two bytes per pixel instead of four, with no alpha.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The loader is configured only once per process, so later calls replace options but not
        // the loader's default options. Load threads run at NORM_PRIORITY - 2, which is priority
        // 3, and queued tasks run in arrival order.
        if(!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .defaultDisplayImageOptions(options)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();

            imageLoader.init(config);
        }
    }
}
