package com.norvatro.shopkiosk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Activities.MainActivity;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SettingsHelper;
import com.norvatro.shopkiosk.Views.ServiceSelectionView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every test and the start command share: the kiosk pointed at the stand-ins on this machine,
 * and a wait for the app's background work.
 */
public final class Kiosk {

    /** Sets the kiosk's server address to this machine; call before the first screen starts. */
    public static void useStandIns() {
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        settings.setIPAddress("127.0.0.1");
        settings.setPort("1433");
        // GlobalState.settings is replaced, so code that reads it afterwards gets this address and
        // port.
        GlobalState.settings = settings;
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because background threads run in real time while the
        // looper is idled.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            // Idling runs the tasks queued on the main looper, such as results that background
            // work posts back. Without it, a condition set on the main thread never becomes true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives background threads time between checks: 30 s at 20 ms is about 1500 polls
                // at most.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(ex);
            }
        }
        // One more idle runs the tasks posted as the condition came true, so callers see a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
        // Throws NullPointerException when no dialog has been shown, or when that dialog has no
        // MessageTextView.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.MessageTextView)).getText().toString();
    }

    /** Types the PIN into the dialog shown last and presses OK. */
    public static void enterPin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.InputEditText)).setText(pin);
        dialog.findViewById(R.id.OKButton).performClick();
    }

    /** Waits for the screen that the activity starts next and returns its class name. */
    public static String nextScreen(Activity activity) {
        // peek does not consume the intent, so the wait leaves it for getNextStartedActivity,
        // which removes it. Each started screen is therefore returned once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Starts the welcome screen and waits for its setup: the kiosk's tables made, the weather refreshing. */
    public static MainActivity startWelcomeScreen() {
        // Cleared first, so the wait sees weather loaded by this activity and not weather left by
        // an earlier test.
        GlobalState.weather = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> GlobalState.weather != null);
        return activity;
    }

    /** The colour of the logo that {@link #saveLogo()} writes. */
    public static final int LOGO_COLOR = 0xFFFF8800;

    /** Writes a 300x120 logo of one colour into the downloads folder, where the settings screen picks it. */
    public static File saveLogo() throws IOException {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File logo = new File(downloads, "shop.png");
        Bitmap image = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        image.eraseColor(LOGO_COLOR);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // PNG is lossless, so the quality of 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return logo;
    }

    /** The lines added to a stand-in log in stubs/target after its first skip lines. */
    public static List<String> linesAfter(String log, int skip) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/target", log));
        // min turns a skip past the end into an empty list instead of an exception. A missing log
        // throws NoSuchFileException.
        return lines.subList(Math.min(skip, lines.size()), lines.size());
    }

    /** The titles of the services a screen lists. */
    public static List<String> shownServices(LinearLayout services) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < services.getChildCount(); i++)
            titles.add(((ServiceSelectionView) services.getChildAt(i)).getTitle());
        return titles;
    }
}
