/*
 * Drives the customer phone screen under Robolectric. It reads the three phone slots the screen
 * builds for GlobalState.CustID and presses Next to check three things: the required-number rule,
 * the move to VehicleActivity, and what ends up stored in SM.CustomerPhones. open() builds the
 * activity and keeps its slot container, so each test sets CustID first and calls open before
 * slot, type or next. phones() reads the stored rows back through SQLConnection for the final
 * check.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.PhoneNumberView;

import net.casper.data.model.CDataRowSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: one slot per phone type with the customer's numbers, saved on Next. */
@RunWith(RobolectricTestRunner.class)
public class CustomerPhonesActivityTest {

    /**
     * Both fields are set by open(), and slot, type and next all read them, so those helpers fail
     * until open has run.
     */
    private CustomerPhonesActivity activity;
    private LinearLayout slots;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        // GlobalState is static and outlives a single test, so clearing it keeps one test's CustID
        // from leaking into the next.
        GlobalState.clearAll();
    }

    @Test
    public void slotsShowTheCustomersNumbers() {
        // The screen loads its slots for this CustID when it starts, so it must be set before
        // open().
        GlobalState.CustID = "3";
        open();
        assertEquals("Home 555-201-0002", slot(0));
        // The Cell slot holds no number, so the text is the label plus the separating space that
        // slot() adds.
        assertEquals("Cell ", slot(1));
        assertEquals("Work 555-201-0022", slot(2));

        next();
        assertEquals(VehicleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void numbersAreRequiredThenInsertedUpdatedAndDeleted() throws Exception {
        SQLConnection sql = new SQLConnection(RuntimeEnvironment.getApplication());
        // The insert and SCOPE_IDENTITY run in one batch, so the identity read back is the one
        // that batch just created.
        CDataRowSet row = sql.Fill("INSERT INTO SM.Customers (FirstName, LastName) VALUES ('Phil', 'Phones'); "
                + "SELECT CAST(SCOPE_IDENTITY() AS INT) AS CustID");
        row.next();
        GlobalState.CustID = row.getString("CustID");
        // Seeds Home (PhoneDescID 1) and Work (3) and leaves Cell (2) empty, matching slot order
        // 0, 1, 2.
        sql.Execute("INSERT INTO SM.CustomerPhones (CustID, PhoneDescID, PhoneNum, Ext) VALUES ("
                + GlobalState.CustID + ", 1, '555-209-0001', ''), (" + GlobalState.CustID + ", 3, '555-209-0003', '')");
        open();

        // With Home cleared and Work holding only part of a number, Next shows a dialog instead of
        // leaving the screen.
        type(0, "");
        type(2, "555-209");
        next();
        assertEquals("You need to enter your phone number to continue.", Kiosk.dialogText());

        // Home changes (update), Cell gains a number (insert) and Work is emptied (delete).
        type(0, "5552090011");
        type(1, "5552090002");
        type(2, "");
        next();
        assertEquals(VehicleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After those edits only types 1 and 2 remain: "1 555-209-0011, 2 555-209-0002, ". The
        // check waits because the stored rows are polled rather than read once.
        Kiosk.waitFor(() -> phones().equals("1 555-209-0011, 2 555-209-0002, "));
    }

    /** Starts the screen for GlobalState.CustID and waits for its three slots (Home, Cell, Work). */
    private void open() {
        activity = Robolectric.buildActivity(CustomerPhonesActivity.class).setup().get();
        slots = activity.findViewById(R.id.ContentLinearLayout);
        // The slots can appear after setup returns, so the test waits for all three before any
        // index is read.
        Kiosk.waitFor(() -> slots.getChildCount() == 3);
    }

    private void next() {
        activity.findViewById(R.id.NextButton).performClick();
    }

    private String slot(int index) {
        PhoneNumberView slot = (PhoneNumberView) slots.getChildAt(index);
        // Joins the label and number with one space; an empty number still leaves the trailing
        // space.
        return ((TextView) slot.findViewById(R.id.PhoneTextView)).getText() + " " + slot.getPhoneNumber();
    }

    private void type(int index, String number) {
        ((EditText) slots.getChildAt(index).findViewById(R.id.PhoneEditText)).setText(number);
    }

    /** The stored phones of GlobalState.CustID as "type number, ...". */
    private static String phones() {
        StringBuilder text = new StringBuilder();
        try {
            CDataRowSet rows = new SQLConnection(RuntimeEnvironment.getApplication()).Fill(
                    "SELECT PhoneDescID, PhoneNum FROM SM.CustomerPhones WHERE CustID = " + GlobalState.CustID + " ORDER BY PhoneDescID");
            while (rows.next())
                text.append(rows.getString("PhoneDescID")).append(' ').append(rows.getString("PhoneNum")).append(", ");
        } catch (Exception ex) {
            // Rethrowing as an unchecked AssertionError lets the method be called from the waitFor
            // lambda, and fails the test with the cause attached.
            throw new AssertionError(ex);
        }
        return text.toString();
    }
}
