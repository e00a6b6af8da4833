package com.norvatro.shopkiosk.Helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvatro.shopkiosk.Activities.FakeActivity;
import com.norvatro.shopkiosk.Activities.MainActivity;
import com.norvatro.shopkiosk.R;

import net.casper.data.model.CDataRowSet;

public class Utilities {
    /**
     * The font is read from the asset on first use and reused for every later call.
     */
    private static Typeface kioskFont;

    public static void applyFonts(Context context, View view) {
        applyFonts(context, view, null);
    }

    /**
     * Sets the font on every TextView under the view; a null typeface means the kiosk's own font.
     */
    public static void applyFonts(Context context, View view, Typeface typeface) {
        if (typeface == null) {
            if (kioskFont == null)
                kioskFont = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
            typeface = kioskFont;
        }

        // The children of a ViewGroup are walked. Any TextView subclass (Button, EditText) gets
        // the font, and other leaf views are left alone.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFonts(context, group.getChildAt(i), typeface);
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * Called from each kiosk screen's onPause: moves the kiosk's task back to the front, so leaving
     * the app brings it back. When the app itself opens its next screen, the task is in front
     * already and nothing changes.
     */
    public static void blockExit(Activity activity) {
        // Any failure here is ignored, so the calling onPause carries on.
        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            manager.moveTaskToFront(activity.getTaskId(), 0);
        } catch (Exception ex) { }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token still lets the keyboard close.
        if (view == null)
            view = activity.getWindow().getDecorView();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void goBack(Activity activity) {
        activity.finish();
        // This has to follow finish so the fade replaces the default transition.
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Starts over: back to the welcome screen with every screen above it cleared.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes the screens above a running MainActivity instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public static boolean isLauncherDefault(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // When no default home app is chosen, Android resolves to its chooser, whose package
        // differs from ours, so this returns false.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Enabling the second home entry (FakeActivity) for a moment makes Android forget the default
     * home app, so asking for the home screen lets the admin choose a launcher again.
     */
    public static void resetLauncher(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName fake = new ComponentName(context, FakeActivity.class);
        pm.setComponentEnabledSetting(fake, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // NEW_TASK is set because the context need not be an Activity.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);

        // FakeActivity is disabled again straight after the request, so it is not left listed as a
        // home entry.
        pm.setComponentEnabledSetting(fake, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /** Closes a stream or connection, if there is one, ignoring a failure to close. */
    public static void close(AutoCloseable resource) {
        try {
            if (resource != null)
                resource.close();
        } catch (Exception ex) {
        }
    }

    public static void scrollToView(final ScrollView scrollView, final View view) {
        // Posting runs the scroll after layout, when getTop holds its laid-out value. getTop is
        // measured from the view's parent.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop());
            }
        });
    }

    public static String stripNonNumeric(String input) {
        // For example, "(555) 123-4567" becomes "5551234567". A null input throws.
        return input.replaceAll("[^0-9]", "");
    }

    /**
     * True only for a whole number of digits; false for null or empty.
     */
    public static boolean isNumeric(String input) {
        return input != null && input.matches("[0-9]+");
    }

    /**
     * Ten digits become 555-123-4567; anything else is returned as it is.
     */
    public static String formatPhoneWithHyphens(String phone) {
        // A hyphenated number such as "555-123-4567" is 12 characters, so it comes back unchanged.
        if (phone == null || phone.length() != 10 || !isNumeric(phone))
            return phone;
        return phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" + phone.substring(6);
    }

    public static String toTitleCase(String input) {
        StringBuilder result = new StringBuilder();
        boolean isWordStart = true;
        // Only the character after whitespace is capitalised: "JOHN o'neil" becomes "John O'neil".
        // A null input throws.
        for (char c : input.toLowerCase().toCharArray()) {
            result.append(isWordStart ? Character.toUpperCase(c) : c);
            isWordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * The shop's own phone digits from the shop database, read once and kept in GlobalState;
     * "" when they can't be had. Runs a query, so call it off the UI thread.
     */
    public static String getShopPhone(Context context) {
        // "" doubles as "not loaded yet", so a shop with no phone row is queried again on every
        // call. GlobalState.shopPhone must not be null.
        if (GlobalState.shopPhone.equals("")) {
            try {
                CDataRowSet results = new SQLConnection(context).Fill(context.getString(R.string.sql_select_shop_phone));
                // Only the first row is read.
                if (results.next())
                    GlobalState.shopPhone = stripNonNumeric(results.getString("ShopPhone"));
            } catch (Exception ex) { }
        }
        return GlobalState.shopPhone;
    }

    /**
     * The device's Wi-Fi MAC address, or "" when it can't be read; removeColons gives the bare
     * hex digits.
     */
    public static String GetMacAddress(Context context, boolean removeColons) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // When removeColons is false, a null address is returned as null rather than "".
            String mac = wifi.getConnectionInfo().getMacAddress();
            return removeColons ? mac.replace(":", "") : mac;
        } catch (Exception ex) {
            return "";
        }
    }
}
