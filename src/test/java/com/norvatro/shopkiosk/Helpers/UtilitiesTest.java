/*
 * Checks the kiosk lock: a kiosk screen ignores the system back key, moves its task to the front
 * when paused, and finishes only through its own Back button. @Config installs the nested shadow,
 * which replaces ActivityManager's moveTaskToFront for this class. The shadow stores the task ID
 * in a static field that the test reads.
 */
package com.norvatro.shopkiosk.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;

import com.norvatro.shopkiosk.Activities.ServiceNoteActivity;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 20: the kiosk lock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UtilitiesTest.RecordingActivityManager.class)
public class UtilitiesTest {

    /** Records the task moved to the front, which Robolectric's own shadow ignores. */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Static because Robolectric creates the shadow itself, so the test holds no instance to
         * read from.
         */
        static int movedTaskId;

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            movedTaskId = taskId;
        }
    }

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.clearAll();
        // AsyncTask work runs on the calling thread, so any background work the screen starts
        // finishes before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void kioskScreensHoldTheDeviceUntilTheirBackButton() {
        assertTrue(Utilities.isLauncherDefault(RuntimeEnvironment.getApplication()));

        ActivityController<ServiceNoteActivity> controller = Robolectric.buildActivity(ServiceNoteActivity.class).setup();
        ServiceNoteActivity screen = controller.get();
        // The system back key must leave the screen running.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // Reset to -1 first so that a value left over from earlier cannot pass the check below.
        RecordingActivityManager.movedTaskId = -1;
        controller.pause();
        assertEquals(screen.getTaskId(), RecordingActivityManager.movedTaskId);

        screen.findViewById(R.id.BackButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
