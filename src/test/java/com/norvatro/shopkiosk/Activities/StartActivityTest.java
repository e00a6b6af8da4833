package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;


import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the alternate start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Built in setUp with no settings or weather present beforehand.
     */
    private StartActivity activity;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.clearAll();
        // As when the kiosk starts here: the welcome screen has set up nothing.
        GlobalState.settings = null;
        GlobalState.weather = null;
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The screen builds the weather helper itself when none exists.
        assertNotNull(GlobalState.weather);
    }

    private String nextScreenAfterClick(int id) {
        activity.findViewById(id).performClick();
        // Kiosk.nextScreen gives the class name of the screen the click started.
        return Kiosk.nextScreen(activity);
    }

    private void longPressTitleAndEnter(String pin) {
        activity.findViewById(R.id.TitleTextView).performLongClick();
        Kiosk.enterPin(pin);
    }

    @Test
    public void yesAndNoGoOnOnlyWithThePortOpen() {
        assertEquals(CustomerSearchActivity.class.getName(), nextScreenAfterClick(R.id.YesButton));
        assertEquals(CustomerActivity.class.getName(), nextScreenAfterClick(R.id.NoButton));

        // GlobalState.settings was null before setup, so the screen created it. Pointing it at
        // port 1 makes the connection check fail.
        GlobalState.settings.setPort("1");
        activity.findViewById(R.id.YesButton).performClick();
        // The connection check reports later through a dialog, so the test waits for that dialog
        // to appear.
        Kiosk.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No Connection Found!", Kiosk.dialogText());
    }

    @Test
    public void longPressOnTitleAsksForThePin() {
        longPressTitleAndEnter("0000");
        // A wrong PIN shows a toast and starts no screen.
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());

        // The PIN the screen stored in its own settings opens SettingsActivity.
        longPressTitleAndEnter(GlobalState.settings.getPin());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
