/*
 * Drives the last check-in screens under Robolectric against the database that SQLConnection
 * reaches: the service note, the review, the signature pad and the finish screen. Each test clears
 * GlobalState, sets what a screen reads, then drives the screen with clicks and touch events. It
 * checks the next started activity, dialog text, log lines and stored rows. Tests that change
 * shared rows put them back in finally blocks, so later tests and reruns find the same data. The
 * helpers sign and finish, check that a note and a PNG signature were stored, and read one column
 * of a query.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.ServiceSummaryView;

import net.casper.data.model.CDataRowSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Service note, review, signature and finish: the end of the check-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutTest {

    /**
     * A direct connection, used beside the app's own writes to read results and restore rows.
     */
    private SQLConnection sql;
    /**
     * The unique note stored by the current test, which assertSigned looks for among the repair
     * order's notes.
     */
    private String note;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        // Each test starts from cleared GlobalState and sets only the values it needs after this.
        GlobalState.clearAll();
        sql = new SQLConnection(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theNoteSurvivesGoingBackAndForward() {
        // setup() takes the screen through create, start and resume, so its views can be clicked
        // straight away.
        ServiceNoteActivity noteScreen = Robolectric.buildActivity(ServiceNoteActivity.class).setup().get();
        ((EditText) noteScreen.findViewById(R.id.NoteEditText)).setText("Squeaks when braking");
        noteScreen.findViewById(R.id.NextButton).performClick();

        assertStarted(ReviewActivity.class, noteScreen);
        // A new instance, not a recreated one, so the text it shows must have been kept outside
        // the first screen.
        ServiceNoteActivity again = Robolectric.buildActivity(ServiceNoteActivity.class).setup().get();
        assertEquals("Squeaks when braking", ((EditText) again.findViewById(R.id.NoteEditText)).getText().toString());
    }

    @Test
    public void reviewShowsOneRowPerNonEmptyCartAndTheNote() {
        GlobalState.weatherShoppingCart.addAll(Arrays.asList("Wiper Blades", "Battery Test"));
        GlobalState.sureTrackShoppingCart.add("Brake Pads");
        GlobalState.additionalNote = "Squeaks";
        // Two carts and the note are set before the screen builds its rows from them.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();

        LinearLayout rows = review.findViewById(R.id.ContentLinearLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            titles.add(((ServiceSummaryView) rows.getChildAt(i)).getTitle());
        // The order expected is weather checks, then common concerns, then the customer note, and
        // the sureTrack cart is titled "Common Concerns:".
        assertEquals(Arrays.asList("Weather/Seasonal Checks:", "Common Concerns:", "Customer Note: "), titles);
        // Each entry is the station prefix, the title, a newline, the items each after a bullet
        // and joined by spaces, then a blank line. For example, the two weather items give "\n•
        // Wiper Blades • Battery Test\n\n" after the title.
        assertEquals(Arrays.asList(
                "** Welcome Station ** Weather/Seasonal Checks:\n\u2022 Wiper Blades \u2022 Battery Test\n\n",
                "** Welcome Station ** Common Concerns:\n\u2022 Brake Pads\n\n",
                "** Welcome Station ** Customer Note: \n\u2022 Squeaks\n\n"), GlobalState.notesForEstimate);
        review.findViewById(R.id.NextButton).performClick();
        assertStarted(SignatureActivity.class, review);
    }

    @Test
    public void signingTurnsTheAppointmentIntoTheSignedEstimate() throws Exception {
        // With these IDs the check-in lands on repair order 2, whose status the finally block
        // resets to Appointment.
        GlobalState.CustID = "5";
        GlobalState.VehicleID = "3";
        // nanoTime makes the note unique, so assertSigned cannot match a note left by an earlier
        // run.
        note = "** Welcome Station ** Customer Note: \n\u2022 Won't start " + System.nanoTime() + "\n\n";
        GlobalState.notesForEstimate.add(note);
        try {
            SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class).setup().get();
            TextView disclaimer = signature.findViewById(R.id.ContentTitleTextView);
            // The disclaimer text arrives after setup returns, so the test waits until the view
            // holds any text.
            Kiosk.waitFor(() -> disclaimer.length() > 0);
            assertEquals("I authorize the shop to inspect my vehicle. (Seed disclaimer)", disclaimer.getText().toString());

            // Pressing Next with nothing signed shows the prompt and starts no screen.
            signature.findViewById(R.id.NextButton).performClick();
            assertEquals("Please sign in the box to complete the check in.", Kiosk.dialogText());
            assertNull(shadowOf(signature).getNextStartedActivity());

            // A stroke the system cancels, such as when a dialog takes the touch, then a stroke
            // drawn on screen while the finger is down.
            View pad = signature.findViewById(R.id.SignaturePaintSurfaceView);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 60, 30, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 30, 80, 0));
            // Drawing here happens between the DOWN and the UP of the second stroke.
            pad.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 60, 80, 0));
            // signAndFinish adds a full stroke, presses Next and expects the finish screen.
            signAndFinish(signature);
            assertEquals("Estimate", column("SELECT Status FROM SM.RepairOrders WHERE RepairOrderID = 2").get(0));
            assertSigned("2");
        } finally {
            // Puts the order back to Appointment, so a rerun finds it unsigned again.
            sql.Execute("UPDATE SM.RepairOrders SET Status = 'Appointment' WHERE RepairOrderID = 2");
        }
    }

    @Test
    public void theEstimateIsTheScheduledOneTheOpenOneOrANewOne() throws Exception {
        try {
            // With EnhancedSchedule on, customer 6's vehicle 4 is signed onto the repair order of
            // schedule entry 1. The setting is turned off straight after, so the later cases run
            // without it.
            sql.Execute("UPDATE SM.ShopInfo SET EnhancedSchedule = 1");
            signFor("6", "4");
            sql.Execute("UPDATE SM.ShopInfo SET EnhancedSchedule = 0");
            String scheduled = column("SELECT RepairOrderID FROM SM.Schedule WHERE ScheduleID = 1").get(0);
            // The scheduled order also received canned jobs 1 and 2.
            assertEquals(Arrays.asList("1", "2"), column("SELECT CannedJobID FROM SM.RepairOrderCannedJobs WHERE RepairOrderID = "
                    + scheduled + " ORDER BY CannedJobID"));
            assertSigned(scheduled);
        } finally {
            // Clears the schedule's link as well, so a rerun starts with no repair order on entry
            // 1.
            sql.Execute("UPDATE SM.ShopInfo SET EnhancedSchedule = 0; UPDATE SM.Schedule SET RepairOrderID = NULL WHERE ScheduleID = 1");
        }

        // Customer 1's vehicle 2 signs onto the already open repair order 1.
        signFor("1", "2");
        assertSigned("1");

        // A customer and vehicle made here have neither a schedule entry nor an open order, so
        // signing must create a new Estimate order. SCOPE_IDENTITY returns the identity value just
        // inserted in this batch.
        String custID = column("INSERT INTO SM.Customers (FirstName, LastName) VALUES ('New', 'Signer');"
                + " SELECT CAST(SCOPE_IDENTITY() AS INT) AS CustID").get(0);
        String vehicleID = column("INSERT INTO SM.Vehicles (CustID, VehicleYear) VALUES (" + custID + ", 2016);"
                + " SELECT CAST(SCOPE_IDENTITY() AS INT) AS VehicleID").get(0);
        signFor(custID, vehicleID);
        // The new order is found as this customer's only Estimate.
        assertSigned(column("SELECT RepairOrderID FROM SM.RepairOrders WHERE CustID = " + custID + " AND Status = 'Estimate'").get(0));
    }

    @Test
    public void aSignatureThatIsNotStoredKeepsTheCustomerOnTheScreen() throws Exception {
        GlobalState.CustID = "1";
        GlobalState.VehicleID = "2";
        note = "Signed again at " + System.nanoTime();
        GlobalState.notesForEstimate = new ArrayList<>(Arrays.asList(note));
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        View next = signature.findViewById(R.id.NextButton);
        // Renaming the table after setup lets the screen open normally and makes storing the
        // signature fail.
        sql.Execute("ALTER TABLE SM.SignatureImages RENAME TO SignatureImagesAway");
        try {
            View pad = signature.findViewById(R.id.SignaturePaintSurfaceView);
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 60, 0));
            next.performClick();
            // The wait ends either when Next is enabled again after a failure or when a screen
            // starts. The peek leaves the started intent in place for the checks below.
            Kiosk.waitFor(() -> next.isEnabled() || shadowOf(signature).peekNextStartedActivity() != null);
        } finally {
            // The table is restored before the assertions, so the second press below can store the
            // signature.
            sql.Execute("ALTER TABLE SM.SignatureImagesAway RENAME TO SignatureImages");
        }
        assertNull(shadowOf(signature).getNextStartedActivity());
        assertEquals("There was a problem saving your check in", Kiosk.dialogText());

        // The retry on the same screen must now store the note and signature and move to the
        // finish screen.
        next.performClick();
        Kiosk.waitFor(() -> shadowOf(signature).peekNextStartedActivity() != null);
        assertStarted(FinishActivity.class, signature);
        assertSigned("1");
    }

    @Test
    public void finishShowsTheLogoLogsTheCheckInAndStartsOver() throws Exception {
        // The count is taken first, so only the completion logged by this screen is measured.
        long logged = completionsLogged();
        GlobalState.settings.setLogo(Kiosk.saveLogo().getPath());
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();

        Bitmap logo = ((BitmapDrawable) ((ImageView) finish.findViewById(R.id.LogoImageView)).getDrawable()).getBitmap();
        // The point at (150, 60) lies inside the saved logo, so it must show the logo's colour.
        assertEquals(Kiosk.LOGO_COLOR, logo.getPixel(150, 60));
        assertEquals("Thank you! We will be right with you.",
                ((TextView) finish.findViewById(R.id.TitleTextView)).getText().toString());
        Kiosk.waitFor(() -> completionsLogged() > logged);
        // Nothing has started after 5400 ms, but MainActivity has by 5500 ms, which pins the
        // restart between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5400));
        assertNull(shadowOf(finish).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent restart = assertStarted(MainActivity.class, finish);
        // CLEAR_TOP means the screens above the welcome screen are removed.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen can be asserted
     * once. If nothing has started, the intent is null and this throws NullPointerException.
     */
    private static Intent assertStarted(Class<? extends Activity> screen, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Replaces the notes with one unique note for this vehicle, then signs and finishes.
     */
    private void signFor(String custID, String vehicleID) {
        GlobalState.CustID = custID;
        GlobalState.VehicleID = vehicleID;
        note = "Signed for vehicle " + vehicleID + " at " + System.nanoTime();
        GlobalState.notesForEstimate = new ArrayList<>(Arrays.asList(note));
        signAndFinish(Robolectric.buildActivity(SignatureActivity.class).setup().get());
    }

    /**
     * A DOWN, MOVE and UP sequence draws a stroke with length. The wait uses peek, so the intent
     * is still there for assertStarted.
     */
    private static void signAndFinish(SignatureActivity signature) {
        View pad = signature.findViewById(R.id.SignaturePaintSurfaceView);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 60, 0));
        signature.findViewById(R.id.NextButton).performClick();
        Kiosk.waitFor(() -> shadowOf(signature).peekNextStartedActivity() != null);
        assertStarted(FinishActivity.class, signature);
    }

    /** The note and a PNG signature are stored for the repair order. */
    private void assertSigned(String repairOrderID) throws Exception {
        assertTrue(column("SELECT Note FROM SM.RepairOrderNotes WHERE RepairOrderID = " + repairOrderID).contains(note));
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet in
        // the stored text.
        byte[] image = Base64.getMimeDecoder().decode(
                column("SELECT SignatureImage FROM SM.SignatureImages WHERE RepairOrderID = " + repairOrderID).get(0));
        // A PNG file's bytes 1 to 3 are the ASCII letters "PNG".
        assertEquals("PNG", new String(image, 1, 3, "US-ASCII"));
    }

    /** The first column's values of each row. */
    private List<String> column(String query) throws Exception {
        CDataRowSet results = sql.Fill(query);
        List<String> values = new ArrayList<>();
        while (results.next())
            values.add(results.getString(results.getMetaDefinition().getColumnName(1)));
        return values;
    }

    private static long completionsLogged() {
        try {
            // Counts the lines in the action log that end in ActionTypeID=5. The path is relative
            // to the working directory.
            return Files.readAllLines(Paths.get("stubs/target/actions.log")).stream()
                    .filter(line -> line.endsWith("ActionTypeID=5")).count();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
