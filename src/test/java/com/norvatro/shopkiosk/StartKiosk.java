package com.norvatro.shopkiosk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvatro.shopkiosk.Activities.MainActivity;
import com.norvatro.shopkiosk.Helpers.GlobalState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README), not part of the test suite: starts the kiosk as Android's
 * launcher would, against the stand-ins, and saves a picture of the welcome screen to
 * target/welcome.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class StartKiosk {

    /**
     * Runs under JUnit only to get Robolectric's Android; it asserts nothing and is not meant to
     * fail.
     */
    @Test
    public void start() throws Exception {
        Kiosk.useStandIns();
        // The launcher intent, so MainActivity gets the same intent as when it is opened from the
        // home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Kiosk.waitFor(() -> GlobalState.weather != null);

        View screen = activity.getWindow().getDecorView();
        // The size is the decor view's size after setup() has laid it out. NATIVE graphics mode
        // makes draw() give real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path: target must already exist in the working directory, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Welcome screen saved to target/welcome.png");
    }
}
