/*
 * Walks the service selection screen through its scenes for the vehicle in GlobalState.VehicleID:
 * recommendations, popular jobs, then common issues. Tapping an entry toggles it in that scene's
 * GlobalState cart. Back and Next move between scenes and skip empty ones, and Next after the last
 * scene starts ServiceNoteActivity. start() sets the vehicle before building the activity and
 * waits for the first list. shown() reads the names on screen through Kiosk.shownServices. The
 * tests rely on that list and the popular jobs set up by the welcome screen.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.ServiceSelectionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceSelectionActivityTest {

    /**
     * The popular jobs in the order the screen lists them.
     */
    private static final List<String> POPULAR_JOBS = List.of("Oil Change", "Tire Rotation", "Brake Inspection");

    private ServiceSelectionActivity activity;
    private LinearLayout services;
    private View back, next;

    /** Starts the welcome screen first: it makes the kiosk's tables, which hold the popular jobs. */
    @Before
    public void setUp() {
        Kiosk.useStandIns();
        Kiosk.startWelcomeScreen();
        // Customer 1 is used by both tests; start() sets the vehicle.
        GlobalState.CustID = "1";
    }

    @Test
    public void choicesGoIntoEachScenesCart() {
        // Vehicle 1 has recommendations, so they are the first scene.
        start("1");
        assertEquals(List.of("Brakes", "Fluids"), shown());
        services.getChildAt(0).performClick();
        next.performClick();
        assertEquals(POPULAR_JOBS, shown());
        services.getChildAt(0).performClick();
        next.performClick();
        assertEquals(List.of("Brake Pads", "Spark Plugs", "Brake Rotors", "Battery", "Engine Mount"), shown());
        services.getChildAt(0).performClick();
        // Tapping Spark Plugs twice selects it and then drops it, so the common-issues cart ends
        // with Brake Pads only.
        services.getChildAt(1).performClick();
        services.getChildAt(1).performClick();
        assertEquals(List.of("Brakes"), GlobalState.recommendationsShoppingCart);
        assertEquals(List.of("Oil Change"), GlobalState.popularJobsShoppingCart);
        assertEquals(List.of("Brake Pads"), GlobalState.sureTrackShoppingCart);

        // Back redraws the popular jobs with the earlier choice still marked, so selections
        // survive leaving a scene.
        back.performClick();
        assertEquals(POPULAR_JOBS, shown());
        assertTrue(((ServiceSelectionView) services.getChildAt(0)).getSelected());
        assertFalse(((ServiceSelectionView) services.getChildAt(1)).getSelected());
        // The first Next reaches common issues and the second leaves for the note screen.
        next.performClick();
        next.performClick();
        assertEquals(ServiceNoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Vehicle 2 has no recommendations and the repair-information service knows no common issues for it. */
    @Test
    public void emptyListsAreSkippedBothWays() {
        start("2");
        // With no recommendations the popular jobs are the first scene shown.
        assertEquals(POPULAR_JOBS, shown());
        // The common-issues scene is empty, so Next goes straight to the note screen.
        next.performClick();
        assertEquals(ServiceNoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back from the note: the popular jobs are still on screen and are still the current scene.
        services.getChildAt(1).performClick();
        // The screen still takes taps after starting the note, and they go to the popular-jobs
        // cart.
        assertEquals(List.of("Tire Rotation"), GlobalState.popularJobsShoppingCart);
        assertEquals(List.of(), GlobalState.sureTrackShoppingCart);
        back.performClick();
        // Back from the first non-empty scene skips the empty recommendations and finishes the
        // activity.
        assertTrue(activity.isFinishing());
    }

    private void start(String vehicleID) {
        GlobalState.VehicleID = vehicleID;
        activity = Robolectric.buildActivity(ServiceSelectionActivity.class).setup().get();
        services = activity.findViewById(R.id.ContentLinearLayout);
        back = activity.findViewById(R.id.BackButton);
        next = activity.findViewById(R.id.NextButton);
        // The lists can arrive after setup, so the test waits for at least one entry.
        Kiosk.waitFor(() -> services.getChildCount() > 0);
    }

    private List<String> shown() {
        return Kiosk.shownServices(services);
    }
}
