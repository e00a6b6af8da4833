/*
 * Shows the image at a URI in an ImageView through the shared loader and options from GlobalState.
 */
package com.norvatro.shopkiosk.Helpers;

import android.widget.ImageView;

public class ImageHelper {
    public static void loadImage(String imageLocation, ImageView imageView) {
        GlobalState.imageLoader.displayImage(imageLocation, imageView, GlobalState.options);
    }
}
