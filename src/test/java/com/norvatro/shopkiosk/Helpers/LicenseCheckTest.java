/*
 * Runs the licence check to completion with AsyncTask work made synchronous, then checks the
 * outcome for an unanswered check and for one whose IsLicenseValid is preset to false. setUp
 * empties GlobalState.shopPhone, and the first test expects the check to fill ShopPhone anyway.
 */
package com.norvatro.shopkiosk.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norvatro.shopkiosk.Kiosk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 18: the licence check, run to its end before each assertion. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
    private LicenseCheck check;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.shopPhone = "";
        // AsyncTask work now runs on the calling thread, so PerformCheck returns with its
        // background part done. Idling the main looper then delivers whatever that part posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        check = new LicenseCheck(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private void performCheck() {
        check.PerformCheck();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unansweredCheckKeepsTheKioskRunning() {
        performCheck();
        assertEquals("5559870000", check.ShopPhone);
        assertTrue(check.IsLicenseValid);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusalShowsLicenseNotFound() {
        // Preset before the check, so the check ends in the not-found dialog instead of leaving
        // the kiosk running.
        check.IsLicenseValid = false;
        performCheck();
        // Not dismissed: that ends the process.
        assertEquals("License not found...\nPlease notify your service advisor.", Kiosk.dialogText());
    }
}
