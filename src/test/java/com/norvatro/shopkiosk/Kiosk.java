package com.norvatro.shopkiosk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SettingsHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        GlobalState.settings = settings;
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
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
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
