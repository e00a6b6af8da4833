/*
 * Shows the closing screen. It loads an optional logo from the configured file path, fades the
 * logo and title in, and logs completion. After 5.5 seconds it restarts the app, and it ignores
 * Back.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.LoggingHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

import java.io.File;

public class FinishActivity extends Activity {

    private Activity activity;
    private TextView TitleTextView;
    private ImageView LogoImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        // Keeps the kiosk screen lit and above the lock screen for the closing message.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Utilities.applyFonts(this, findViewById(android.R.id.content), null);

        activity = this;

        TitleTextView = (TextView) findViewById(R.id.TitleTextView);
        LogoImageView = (ImageView) findViewById(R.id.LogoImageView);

        setLogo();

        AnimationHelper.fade(activity, LogoImageView, 200);
        AnimationHelper.fade(activity, TitleTextView, 1600);
        //wait 5.5 seconds before resetting app
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utilities.restartApp(activity);
            }
        }, 5500);

        LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_KIOSK_COMPLETED);     // Log: User has completed the process

    }

    @Override
    public void onBackPressed() {
        //disable going back
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utilities.blockExit(this);
    }

    /**
     * If the path is missing, the file does not exist or decoding throws, the image view is left
     * unchanged.
     */
    private void setLogo() {
        try {
            File logoFile = new File(GlobalState.settings.getLogo());
            if (logoFile.exists()) {
                LogoImageView.setImageBitmap(BitmapFactory.decodeFile(logoFile.getAbsolutePath()));
            }
        } catch (Exception ignored) { }
    }
}
