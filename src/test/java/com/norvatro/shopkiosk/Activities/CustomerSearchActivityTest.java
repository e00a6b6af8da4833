/*
 * Exercises the customer search screen. A typed phone number is looked up, and the title then asks
 * the next question (last name, first name or "Are you ...?") or offers another try. answer()
 * types, presses OK, waits for the loading bar to hide and returns the title. chooseYes() confirms
 * and returns the CustID that GlobalState holds for CustomerActivity. click() spaces out presses
 * so the screen does not drop them. numberInDirectoryBecomesNewCustomer follows the flow on
 * through CustomerActivity and CustomerPhonesActivity, and it deletes the customer row it created.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 6 and 7: the customer finds themselves by phone number, on file or in the directory. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSearchActivityTest {

    /**
     * The title shown when a lookup ends with no customer.
     */
    private static final String NOT_FOUND = "We couldn't find your information.\nDo you want to try another phone number?";

    private CustomerSearchActivity activity;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.clearAll();
        GlobalState.shopPhone = "";
        // A fresh activity is built for each test after GlobalState is reset, so it starts on its
        // first question.
        activity = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
    }

    @Test
    public void phoneWithOneMatchOffersThatCustomer() {
        EditText input = activity.findViewById(R.id.CustomerInputEditText);
        input.setText("5552010001");
        // The field formats ten digits as they are typed: 5552010001 shows as 555-201-0001.
        assertEquals("555-201-0001", input.getText().toString());

        // Passing null keeps the formatted text above, so the lookup runs on it.
        assertEquals("Are you John Smith?", answer(null));
        assertEquals("1", chooseYes());
    }

    @Test
    public void severalMatchesAskLastThenFirstName() {
        // 5552010002 matches more than one customer, so the screen narrows first by last name,
        // then by first name, ending at customer 3.
        assertEquals("We couldn't find a unique match.\nWhat is your last name?", answer("5552010002"));
        assertEquals("We couldn't find a unique match.\nWhat is your first name?", answer("Lee"));
        assertEquals("Are you Bob Lee?", answer("Bob"));
        assertEquals("3", chooseYes());
    }

    @Test
    public void lastNameMatchingNoneOffersAnotherTryOrNewCustomer() {
        answer("5552010002");
        // A last name that none of the matches have ends at NOT_FOUND.
        assertEquals(NOT_FOUND, answer("Nobody"));
        click(R.id.YesButton);
        // Yes returns to the opening question, and the same path is then replayed to try No.
        assertEquals("Welcome!\nWhat is your phone number?", title());

        answer("5552010002");
        answer("Nobody");
        click(R.id.NoButton);
        assertEquals(CustomerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No starts the new-customer screen with no CustID chosen.
        assertEquals("", GlobalState.CustID);
    }

    @Test
    public void emptyEntryIsRefusedAndBackStartsOver() {
        click(R.id.OKButton);
        assertEquals("Please enter a value to continue.", Kiosk.dialogText());
        // Dismisses the empty-entry dialog so that the Back prompt becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.OKButton).performClick();

        activity.onBackPressed();
        assertEquals("Are your sure you want to start over?", Kiosk.dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void numberInDirectoryBecomesNewCustomer() throws Exception {
        // This number is not a stored customer, but the directory knows it. Yes leaves CustID
        // empty and carries the details in the started intent.
        assertEquals("Are you Jane Doe?", answer("5552010003"));
        click(R.id.YesButton);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("", GlobalState.CustID);

        // Building CustomerActivity from that intent is what fills the name and address fields
        // checked below.
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class, next).setup().get();
        assertEquals("Jane", text(customer, R.id.CustomerFirstNameEditText));
        assertEquals("Doe", text(customer, R.id.CustomerLastNameEditText));
        assertEquals("9 Pine Rd", text(customer, R.id.CustomerAddressEditText));
        assertEquals("Springfield", text(customer, R.id.CustomerCityEditText));
        assertEquals("IL", text(customer, R.id.CustomerStateEditText));
        assertEquals("62701", text(customer, R.id.CustomerZipEditText));
        ((EditText) customer.findViewById(R.id.CustomerEmailEditText)).setText("jane@example.com");
        customer.findViewById(R.id.NextButton).performClick();
        // Next saves the customer, which sets GlobalState.CustID. peek leaves the intent queued,
        // so getNextStartedActivity still returns it below.
        Kiosk.waitFor(() -> shadowOf(customer).peekNextStartedActivity() != null);

        SQLConnection sql = new SQLConnection(RuntimeEnvironment.getApplication());
        try {
            CDataRowSet row = sql.Fill("SELECT LastName, EmailAddress FROM SM.Customers WHERE CustID = " + GlobalState.CustID);
            row.next();
            assertEquals("Doe", row.getString("LastName"));
            assertEquals("jane@example.com", row.getString("EmailAddress"));

            CustomerPhonesActivity phones = Robolectric.buildActivity(CustomerPhonesActivity.class, shadowOf(customer).getNextStartedActivity()).setup().get();
            LinearLayout slots = phones.findViewById(R.id.ContentLinearLayout);
            Kiosk.waitFor(() -> slots.getChildCount() == 3);
            // The directory number lands in the Cell slot, index 1.
            PhoneNumberView cell = (PhoneNumberView) slots.getChildAt(1);
            assertEquals("Cell", ((TextView) cell.findViewById(R.id.PhoneTextView)).getText().toString());
            assertEquals("555-201-0003", cell.getPhoneNumber());
        } finally {
            // a stored Jane Doe would be offered instead of the directory's on the next run
            sql.Execute("DELETE FROM SM.Customers WHERE CustID = " + GlobalState.CustID);
        }
    }

    @Test
    public void directoryAnswersDecideWhatIsOffered() {
        assertEquals("Are you John Smith?", answer("5552010004"));
        // A stored customer is offered and no directory customer is kept in
        // GlobalState.reversePhoneCustomer.
        assertNull(GlobalState.reversePhoneCustomer);
        assertEquals("1", chooseYes());

        // The previous activity has already moved on, so each further lookup builds a new one.
        // 5552010007 is offered under a business name.
        activity = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
        assertEquals("Are you Acme Towing?", answer("5552010007"));

        activity = Robolectric.buildActivity(CustomerSearchActivity.class).setup().get();
        // A number found neither on file nor in the directory gives NOT_FOUND.
        assertEquals(NOT_FOUND, answer("5552019999"));
    }

    /** Types the text (null: keeps what is there), presses OK and returns the question asked next. */
    private String answer(String typed) {
        if (typed != null)
            ((EditText) activity.findViewById(R.id.CustomerInputEditText)).setText(typed);
        click(R.id.OKButton);
        // The lookup finishes while the progress bar is showing, so the title is read only once
        // the bar is no longer visible.
        Kiosk.waitFor(() -> activity.findViewById(R.id.LoadingProgressBar).getVisibility() != View.VISIBLE);
        return title();
    }

    /** Presses Yes; returns the CustID handed to the customer screen that starts. */
    private String chooseYes() {
        click(R.id.YesButton);
        assertEquals(CustomerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The screen sets CustID before starting CustomerActivity, so the value is read after that
        // check.
        return GlobalState.CustID;
    }

    /** The screen ignores a click within a second of the one before. */
    private void click(int id) {
        // idleFor moves the main looper's clock ahead by two seconds and runs what is due, which
        // is more than the one-second gap, so back-to-back test clicks are not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.TitleTextView)).getText().toString();
    }

    private static String text(CustomerActivity customer, int id) {
        return ((EditText) customer.findViewById(id)).getText().toString();
    }
}
