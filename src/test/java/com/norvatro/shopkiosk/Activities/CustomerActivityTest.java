/*
 * Runs the customer details screen under Robolectric against the database. It covers loading an
 * existing customer, checking required fields, inserting a new customer and then updating it, and
 * upper-casing stored text under case style 1. open builds a screen for the current
 * GlobalState.CustID and waits until its form shows. stored reads one column of that customer
 * straight from SM.Customers.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.R;

import net.casper.data.model.CDataRowSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the customer's details, loaded, checked and stored. */
@RunWith(RobolectricTestRunner.class)
public class CustomerActivityTest {

    private CustomerActivity activity;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.clearAll();
        // Case style 0 keeps typed text as typed in the stored row. The case-style test sets 1 and
        // puts 0 back.
        GlobalState.dataEntryCaseStyle = 0;
    }

    @Test
    public void existingCustomerDetailsLoad() {
        // Customer 1's stored details are expected in each field.
        GlobalState.CustID = "1";
        open();
        assertEquals("John", text(R.id.CustomerFirstNameEditText));
        assertEquals("Smith", text(R.id.CustomerLastNameEditText));
        assertEquals("12 Oak St", text(R.id.CustomerAddressEditText));
        assertEquals("Springfield", text(R.id.CustomerCityEditText));
        assertEquals("IL", text(R.id.CustomerStateEditText));
        assertEquals("62704", text(R.id.CustomerZipEditText));
        assertEquals("john@example.com", text(R.id.CustomerEmailEditText));
    }

    @Test
    public void newCustomerIsCheckedInsertedThenUpdated() throws Exception {
        // With CustID cleared, the screen opens empty for a new customer.
        open();
        View zip = activity.findViewById(R.id.CustomerZipEditText);
        zip.requestFocus();
        type(R.id.CustomerZipEditText, "62703");
        // Moving focus out of the zip field is what starts the lookup that fills Springfield and
        // IL for 62703.
        activity.findViewById(R.id.CustomerEmailEditText).requestFocus();
        Kiosk.waitFor(() -> text(R.id.CustomerCityEditText).equals("Springfield"));
        assertEquals("IL", text(R.id.CustomerStateEditText));

        type(R.id.CustomerFirstNameEditText, "Pat");
        next();
        // Required fields are checked in order: name or company first, then email.
        assertEquals("You need to enter your name or company to continue.", Kiosk.dialogText());
        type(R.id.CustomerLastNameEditText, "Newman");
        next();
        assertEquals("You need to enter your email to continue.", Kiosk.dialogText());
        // A second press with the email still empty is accepted. The button then stays disabled
        // until the insert is done and the next screen starts.
        next();
        assertFalse(activity.findViewById(R.id.NextButton).isEnabled());
        assertEquals(CustomerPhonesActivity.class.getName(), Kiosk.nextScreen(activity));
        assertTrue(activity.findViewById(R.id.NextButton).isEnabled());
        // The insert leaves the new customer's ID in GlobalState, which stored uses for its reads.
        assertNotEquals("", GlobalState.CustID);
        assertEquals("Newman", stored("LastName"));
        assertEquals("Springfield", stored("City"));

        // Reopening with that CustID loads the stored row, so the next save is an update.
        open();
        assertEquals("Newman", text(R.id.CustomerLastNameEditText));
        type(R.id.CustomerAddressEditText, "5 New Rd");
        type(R.id.CustomerEmailEditText, "pat@example.com");
        next();
        assertEquals(CustomerPhonesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The update may still be running when the next screen starts, so the test waits for it.
        Kiosk.waitFor(() -> stored("Address").equals("5 New Rd"));
        assertEquals("pat@example.com", stored("EmailAddress"));
    }

    @Test
    public void caseStyleOneStoresUpperCase() throws Exception {
        GlobalState.dataEntryCaseStyle = 1;
        try {
            open();
            type(R.id.CustomerFirstNameEditText, "Una");
            type(R.id.CustomerLastNameEditText, "Upton");
            type(R.id.CustomerEmailEditText, "una@example.com");
            next();
            // CustID is set only once the insert is done, so this wait ensures there is a row to
            // read.
            Kiosk.waitFor(() -> !GlobalState.CustID.equals(""));
            assertEquals("UPTON", stored("LastName"));
            assertEquals("UNA@EXAMPLE.COM", stored("EmailAddress"));
        } finally {
            // Resets the style even if an assertion fails, so other tests see style 0.
            GlobalState.dataEntryCaseStyle = 0;
        }
    }

    /** Starts the screen for GlobalState.CustID and waits until the form shows. */
    private void open() {
        activity = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        Kiosk.waitFor(() -> activity.findViewById(R.id.ContentScrollView).getVisibility() == View.VISIBLE);
    }

    private void next() {
        activity.findViewById(R.id.NextButton).performClick();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** A column of the stored row of GlobalState.CustID. */
    private static String stored(String column) {
        try {
            // The query is built from the test's own column names and the current CustID.
            CDataRowSet row = new SQLConnection(RuntimeEnvironment.getApplication())
                    .Fill("SELECT " + column + " FROM SM.Customers WHERE CustID = " + GlobalState.CustID);
            row.next();
            return row.getString(column);
        } catch (Exception ex) {
            // A failed read fails the test as an AssertionError with the cause attached.
            throw new AssertionError(ex);
        }
    }
}
