/*
 * Drives the welcome screen through five areas: the tables it sets up, the case style read from
 * shared settings, the Begin touch with a working and a closed port, the PIN gate for admin
 * settings, and the update download. setUp points the kiosk at local servers, clears global state
 * and waits for the screen's setup, so each test starts from a fresh screen. The case-style test
 * restores the setting it changes so later tests see case style 0.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 1, 2 and 4: the welcome screen, admin access and the update. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.clearAll();
        activity = Kiosk.startWelcomeScreen();
    }

    private void touchBegin() {
        // Sends only an ACTION_DOWN at (0, 0) with zero times and no ACTION_UP, so the screen has
        // to react to the press itself.
        activity.findViewById(R.id.BeginTextView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void setupThenTouchOpensCustomerSearch() {
        SQLConnection sql = new SQLConnection(activity);
        for (String table : new String[] {"Version", "Joblist", "Weather_Hist", "Upsell_Jobs"})
            assertTrue(table, sql.TableExists("BOT_Kiosk_" + table));
        // All four kiosk tables must exist and the stored version must be 2 before the Begin
        // touch.
        assertEquals(2, sql.GetVersion());

        touchBegin();
        assertEquals(CustomerSearchActivity.class.getName(), Kiosk.nextScreen(activity));
    }

    @Test
    public void caseStyleIsReadFromTheShopsSettingsOnResume() {
        SQLConnection sql = new SQLConnection(activity);
        sql.Execute("UPDATE SM.SharedSettings SET [Value] = '1' WHERE [Key] = 'BOT.Kiosk.CaseStyle'");
        try {
            // A second welcome screen is built so that its resume reads the changed setting.
            Robolectric.buildActivity(MainActivity.class).setup();
            Kiosk.waitFor(() -> GlobalState.dataEntryCaseStyle == 1);
        } finally {
            // Restores both the row and the global value even if the wait times out, so later
            // tests see case style 0.
            sql.Execute("UPDATE SM.SharedSettings SET [Value] = '0' WHERE [Key] = 'BOT.Kiosk.CaseStyle'");
            GlobalState.dataEntryCaseStyle = 0;
        }
    }

    @Test
    public void closedPortShowsNoConnection() {
        // Nothing listens on port 1, so the Begin touch must end in the no-connection dialog
        // instead of a new screen.
        GlobalState.settings.setPort("1");
        touchBegin();
        Kiosk.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No Connection Found!", Kiosk.dialogText());
    }

    @Test
    public void adminNeedsTheSavedPin() {
        GlobalState.settings.setPin("2468");
        View admin = activity.findViewById(R.id.AdminButton);
        admin.performClick();
        // A PIN other than the saved one shows the toast and starts no screen.
        Kiosk.enterPin("1019");
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());

        admin.performClick();
        Kiosk.enterPin("2468");
        assertEquals(SettingsActivity.class.getName(), Kiosk.nextScreen(activity));
    }

    @Test
    public void updateIsDownloadedAndRejectedUnsigned() {
        View update = activity.findViewById(R.id.UpdateButton);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        // The next line waits until a dialog other than the PIN dialog is the latest; the test
        // treats that dialog as the progress dialog.
        Kiosk.enterPin("1019");

        Kiosk.waitFor(() -> ShadowDialog.getLatestDialog() != pinDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        Kiosk.waitFor(() -> !progress.isShowing());
        // The bar at 100 shows the download ran to its end. The missing update.apk and the absence
        // of any started activity show the file was not kept and nothing was launched.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.ValueProgressBar)).getProgress());
        assertFalse(new File(activity.getExternalFilesDir(null), "update.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
