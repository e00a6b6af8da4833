/*
 * Drives the kiosk's customer identification as a small state machine over InputStep. The visitor
 * enters a phone number, and a background task looks it up in the shop database. If nothing is
 * found there, an HTTP reverse-phone request runs, and its name and zip may feed a second database
 * search. Several matches are narrowed in the shared CustomerSearchList by last name, then by
 * first name, through the same OK button. The screen then swaps the input row for Yes/No buttons,
 * and CurrentInput decides whether Yes or No opens CustomerActivity with an ID in
 * GlobalState.CustID, opens it with an empty ID, or restarts the search.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvatro.shopkiosk.Dialogs.CustomAlertDialog;
import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.HttpHelper;
import com.norvatro.shopkiosk.Helpers.LicenseCheck;
import com.norvatro.shopkiosk.Helpers.LoggingHelper;
import com.norvatro.shopkiosk.Helpers.PhoneNumberTextWatcher;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.SQLHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.Objects.CustomerItem;
import com.norvatro.shopkiosk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.casper.data.model.CDataRowSet;

import org.json.JSONObject;

public class CustomerSearchActivity extends Activity {

    /**
     * Kept so the anonymous listeners and the background task can pass this Activity to helpers.
     */
    private Activity activity;
    private TextView TitleTextView;
    private EditText CustomerInputEditText;
    private Button OKButton;
    private Button YesButton;
    private Button NoButton;
    private LinearLayout CustomerInputLinearLayout;
    private LinearLayout YesNoLinearLayout;
    private ProgressBar LoadingProgressBar;
    /**
     * Selects what the buttons do: CheckInput handles PHONE, LASTNAME and FIRSTNAME, and the
     * Yes/No handlers act on MATCH, MATCH_REVERSE_PHONE and NOMATCH.
     */
    private InputStep CurrentInput = InputStep.PHONE;
    /**
     * A single instance is held so the same watcher object can be removed after the phone step and
     * added back on restart.
     */
    private TextWatcher PhoneTextWatcher = new PhoneNumberTextWatcher();
    /**
     * ID of the matched customer, set by CustomerFound and passed on when Yes is pressed on MATCH;
     * emptied on restart and on a reverse-phone match.
     */
    String SelectedCustID = "";
    /**
     * Candidate customers: created fresh at the phone step, filled by PhoneLookupTask, then pruned
     * in place by the name steps, whose size picks the next step.
     */
    List<CustomerSearch> CustomerSearchList;
    /**
     * Elapsed-realtime milliseconds of the last click that was acted on.
     */
    private long LastClickTime = 0;

    private enum InputStep { PHONE, LASTNAME, FIRSTNAME, NOMATCH, MATCH, MATCH_REVERSE_PHONE }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        // Keeps the kiosk screen lit and above the lock screen while this step is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Utilities.applyFonts(this, findViewById(android.R.id.content), null);

        activity = this;

        OKButton = (Button) findViewById(R.id.OKButton);
        YesButton = (Button) findViewById(R.id.YesButton);
        NoButton = (Button) findViewById(R.id.NoButton);
        // One listener class serves all three buttons and tells them apart by comparing the
        // clicked view.
        OKButton.setOnClickListener(new ObjectClick());
        YesButton.setOnClickListener(new ObjectClick());
        NoButton.setOnClickListener(new ObjectClick());
        LoadingProgressBar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
        CustomerInputLinearLayout = (LinearLayout) findViewById(R.id.CustomerInputLinearLayout);
        YesNoLinearLayout = (LinearLayout) findViewById(R.id.YesNoLinearLayout);
        TitleTextView = (TextView) findViewById(R.id.TitleTextView);
        CustomerInputEditText = (EditText) findViewById(R.id.CustomerInputEditText);

        // Puts the screen into the phone step: formatting watcher, phone keypad and the phone
        // prompt.
        RestartCustomerSearch();

        LicenseCheck check = new LicenseCheck(activity);
        check.PerformCheck();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave this screen; it asks for confirmation, and only on YES logs the
        // reset and restarts the whole app.
        final CustomAlertDialog alert = new CustomAlertDialog(activity, CustomAlertDialog.AlertType.YES_NO);
        alert.setOnDismissedListener(new CustomAlertDialog.OnDismissedListener() {
            @Override
            public void onDismissed(CustomAlertDialog.AlertResult result, String input) {
                if (result == CustomAlertDialog.AlertResult.YES) {
                    LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_KIOSK_RESET);    // Log: Restart App Selection
                    Utilities.restartApp(activity);
                }
            }
        });
        alert.show("Are your sure you want to start over?");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utilities.blockExit(this);
    }

    private void CheckInput() {
        // Disabled at once so a second tap cannot start another lookup; the branches that wait for
        // more typed input enable it again.
        OKButton.setEnabled(false);
        Utilities.hideKeyboard(activity);

        if (CustomerInputEditText.getText().toString().equals("")) {
            new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK).show("Please enter a value to continue.");
            OKButton.setEnabled(true);
        }
        else {
            switch (CurrentInput) {
                case PHONE:
                    //check for what is entered
                    CustomerSearchList = new ArrayList<>();
                    // Phone formatting is taken off and the keyboard switched to capitalised text,
                    // because every step that can follow asks for a name.
                    CustomerInputEditText.removeTextChangedListener(PhoneTextWatcher);
                    CustomerInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    String phoneNumber = CustomerInputEditText.getText().toString();
                    // Example: "(555) 123-4567" becomes "5551234567".
                    phoneNumber = Utilities.stripNonNumeric(phoneNumber); // remove all non numeric characters from phone number
                    LoadingProgressBar.setVisibility(View.VISIBLE);
                    PhoneLookupTask task = new PhoneLookupTask();
                    // Runs on the thread pool; the outcome is applied on the UI thread in
                    // onPostExecute.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phoneNumber);
                    break;
                case LASTNAME:
                    //match return on last name
                    String EnteredLastName = CustomerInputEditText.getText().toString().toUpperCase();
                    Iterator<CustomerSearch> i = CustomerSearchList.iterator();

                    while (i.hasNext()) {
                        CustomerSearch cust = i.next();
                        //compare entered last name to last name of the customer on file
                        if (!cust.LastName.toUpperCase().equals(EnteredLastName)) {
                            //if it doesn't match, remove from search list
                            i.remove();
                        }
                    }

                    // Example: three customers share the phone and two are named Smith; entering
                    // "smith" leaves two, so the first-name step follows.
                    if (CustomerSearchList.size() == 1) {
                        //something was found
                        //ask if you are this person
                        CustomerFound();
                    } else if (CustomerSearchList.size() > 1) {
                        //still more than one match
                        //ask for first name
                        CurrentInput = InputStep.FIRSTNAME;
                        OKButton.setEnabled(true);
                        TitleTextView.setText(Html.fromHtml("We couldn't find a unique match.<br/>What is your <font color='#72a4d8'>first name</font>?"));
                        CustomerInputEditText.setText("");
                        AnimationHelper.zoom(activity, TitleTextView);
                    } else {
                        CustomerNotFound();
                    }
                    break;
                case FIRSTNAME:
                    String EnteredFirstName = CustomerInputEditText.getText().toString().toUpperCase();
                    Iterator<CustomerSearch> i2 = CustomerSearchList.iterator();

                    while (i2.hasNext()) {
                        CustomerSearch cust = i2.next();
                        //compare entered first name to first name of the customer on file
                        if (!cust.FirstName.toUpperCase().equals(EnteredFirstName)) {
                            //if it doesn't match, remove from search list
                            i2.remove();
                        }
                    }

                    // Unlike the last-name step, two or more remaining matches still count as
                    // found, and CustomerFound then offers only the first entry.
                    if (CustomerSearchList.size() >= 1) {
                        //something was found
                        //ask if you are this person
                        CustomerFound();
                    } else {
                        CustomerNotFound();
                    }
                    break;
            }
        }
    }

    /**
     * Yes on a reverse-phone match passes an empty ID, leaving the looked-up details in
     * GlobalState.reversePhoneCustomer; Yes on NOMATCH means try another number.
     */
    private void CheckYesPressed() {
        switch (CurrentInput) {
            case MATCH_REVERSE_PHONE:
                LoadCustomerInfoScreen("");
                break;
            case MATCH:
                LoadCustomerInfoScreen(SelectedCustID);
                break;
            case NOMATCH:
                RestartCustomerSearch();
                break;
        }
    }

    private void CheckNoPressed() {
        // Cleared before the switch so a rejected or unused reverse-phone result is not carried to
        // the next screen.
        GlobalState.reversePhoneCustomer = null;
        switch (CurrentInput) {
            // Rejecting the reverse-phone guess leads to the not-found question rather than
            // straight to the customer screen.
            case MATCH_REVERSE_PHONE:
                CustomerNotFound();
                break;
            // No on a match, or on the offer to try another number, opens the customer screen with
            // no ID.
            case MATCH:
                LoadCustomerInfoScreen("");
                break;
            case NOMATCH:
                LoadCustomerInfoScreen("");
                break;
        }
    }

    private void CustomerFound() {
        CurrentInput = InputStep.MATCH;
        // Entry 0 is taken: the phone and last-name steps reach here with exactly one entry, the
        // first-name step possibly with more.
        SelectedCustID = (CustomerSearchList.get(0).CustID);
        TitleTextView.setText(Html.fromHtml(String.format("Are you <font color='#72a4d8'>%1$s %2$s</font>?", CustomerSearchList.get(0).FirstName, CustomerSearchList.get(0).LastName)));
        ShowYesNo();
    }

    private void CustomerFoundReversePhone() {
        CurrentInput = InputStep.MATCH_REVERSE_PHONE;
        SelectedCustID = "";

        // With both names empty the result is a single space, which trim reduces to "", so the
        // company name is shown instead.
        String displayName = GlobalState.reversePhoneCustomer.firstname + " " + GlobalState.reversePhoneCustomer.lastname;

        if (displayName.trim().equals("")) {
            // we don't have a first or last name
            // use the company name
            displayName = GlobalState.reversePhoneCustomer.company;
        }

        TitleTextView.setText(Html.fromHtml(String.format("Are you <font color='#72a4d8'>%1$s</font>?", displayName)));
        ShowYesNo();
    }

    private void CustomerNotFound() {
        CurrentInput = InputStep.NOMATCH;
        TitleTextView.setText("We couldn't find your information.\nDo you want to try another phone number?");
        ShowYesNo();
    }

    private void LoadCustomerInfoScreen(String CustID) {
        // The chosen ID travels through GlobalState rather than the Intent; an empty string means
        // no existing record was picked.
        GlobalState.CustID = CustID;
        startActivity(new Intent(activity, CustomerActivity.class));
    }

    private void ShowYesNo() {
        CustomerInputLinearLayout.setVisibility(View.GONE);
        YesNoLinearLayout.setVisibility(View.VISIBLE);
        AnimationHelper.zoom(activity, YesNoLinearLayout);
        AnimationHelper.fade(activity, TitleTextView);
    }

    /**
     * Resets the selection, the reverse-phone data and the step, and restores the phone watcher
     * and keypad; the candidate list is rebuilt at the next phone lookup.
     */
    private void RestartCustomerSearch() {
        GlobalState.reversePhoneCustomer = null;
        SelectedCustID = "";
        CurrentInput = InputStep.PHONE;
        OKButton.setEnabled(true);
        CustomerInputEditText.setText("");
        CustomerInputEditText.addTextChangedListener(PhoneTextWatcher);
        CustomerInputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        TitleTextView.setText(Html.fromHtml("Welcome!<br/>What is your <font color='#72a4d8'>phone number</font>?"));
        YesNoLinearLayout.setVisibility(View.GONE);
        CustomerInputLinearLayout.setVisibility(View.VISIBLE);
        AnimationHelper.zoom(activity, CustomerInputLinearLayout);
        AnimationHelper.fade(activity, TitleTextView);
    }

    /**
     * One candidate row from a database search; each field starts as an empty string.
     */
    private class CustomerSearch {
        CustomerSearch() {
            CustID = "";
            PhoneNumber = "";
            FirstName = "";
            LastName = "";
        }
        String CustID;
        String PhoneNumber;
        String FirstName;
        String LastName;
    }

    /**
     * Runs the lookups off the UI thread. It searches by phone first, and only if that finds
     * nothing does it make the reverse-phone request whose name and zip drive a second search. The
     * results go into CustomerSearchList and GlobalState.reversePhoneCustomer for onPostExecute to
     * act on.
     */
    private class PhoneLookupTask extends AsyncTask<String, Void, String> {
        String phoneNumber = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                phoneNumber = (params[0]);
                SQLConnection sql = new SQLConnection(activity);
                // The query text comes from a string resource, with the digit-only phone formatted
                // into it.
                CDataRowSet results = sql.Fill(String.format(getString(R.string.sql_select_search_by_cust_phone), phoneNumber));
                // An exception while reading rows ends the loop, and rows already added stay in
                // the list.
                try {
                    while (results.next()) {
                        CustomerSearch cust = new CustomerSearch();
                        cust.CustID = results.getString("CustID");
                        cust.FirstName = results.getString("FirstName");
                        cust.LastName = results.getString("LastName");
                        //add entry to search results
                        CustomerSearchList.add(cust);
                    }
                } catch (Exception ex) {
                    //no records exist in the result set
                }

                if (CustomerSearchList.size() == 0) {
                    // we didn't find a customer
                    // attempt to reverse phone lookup

                    String shopPhone = Utilities.getShopPhone(activity);

                    HttpHelper http = new HttpHelper(activity);
                    // The request carries the shop's phone and the entered digits; an empty
                    // response skips the whole reverse lookup.
                    String reversePhoneResponse = http.httpGet(String.format("https://kiosk-api.example/api/api.aspx?request=reversephone&phone=%1$s&input=%2$s", shopPhone, phoneNumber));

                    if (!reversePhoneResponse.equals("")) {
                        // If parsing fails partway, reversePhoneCustomer keeps whatever fields
                        // were set before the failure.
                        try {
                            JSONObject json = new JSONObject(reversePhoneResponse);

                            GlobalState.reversePhoneCustomer = new CustomerItem();
                            GlobalState.reversePhoneCustomer.company = json.getString("Company");
                            GlobalState.reversePhoneCustomer.firstname = json.getString("FirstName");
                            GlobalState.reversePhoneCustomer.lastname = json.getString("LastName");
                            GlobalState.reversePhoneCustomer.address = json.getString("Address");
                            GlobalState.reversePhoneCustomer.city = json.getString("City");
                            GlobalState.reversePhoneCustomer.state = json.getString("State");
                            GlobalState.reversePhoneCustomer.zip = json.getString("Zip");
                            GlobalState.reversePhoneCustomer.phonetype = json.getString("PhoneType");
                            GlobalState.reversePhoneCustomer.phonenumber = phoneNumber;
                        } catch (Exception ex) { }

                        // Without a zip there is no second search, and the reverse-phone data
                        // stays for onPostExecute to offer.
                        if (!GlobalState.reversePhoneCustomer.zip.equals("")) {
                            // The names and zip pass through SQLHelper.param before being
                            // formatted into the query.
                            results = sql.Fill(String.format(getString(R.string.sql_select_search_by_cust_name_and_zip), SQLHelper.param(GlobalState.reversePhoneCustomer.firstname), SQLHelper.param(GlobalState.reversePhoneCustomer.lastname), SQLHelper.param(GlobalState.reversePhoneCustomer.zip)));
                            try {
                                while (results.next()) {
                                    CustomerSearch cust = new CustomerSearch();
                                    cust.CustID = results.getString("CustID");
                                    cust.FirstName = results.getString("FirstName");
                                    cust.LastName = results.getString("LastName");
                                    //add entry to search results
                                    CustomerSearchList.add(cust);
                                }
                            } catch (Exception ex) {
                                //no records exist in the result set
                            }

                            // Logged whenever the second search ran, whether or not it found
                            // anyone.
                            LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_REVERSE_PHONE);    // Log: Reverse Phone attempt

                            // A database match wins: clearing the reverse-phone data makes
                            // onPostExecute offer the found rows instead.
                            if (CustomerSearchList.size() > 0) {
                                // the customer was found in the database
                                // we don't need the reverse phone info
                                GlobalState.reversePhoneCustomer = null;
                            }
                        }
                    }
                }
            } catch (Exception ex) { }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Example: one row leads to the confirm question; three rows lead to the last-name
            // prompt; no rows lead to the reverse-phone name if one is held, else the not-found
            // question.
            LoadingProgressBar.setVisibility(View.INVISIBLE);
            if (CustomerSearchList.size() == 1) {
                //something was found
                //ask if you are the person
                CustomerFound();
            } else if (CustomerSearchList.size() > 1) {
                //something was found
                //ask for last name
                CurrentInput = InputStep.LASTNAME;
                OKButton.setEnabled(true);
                TitleTextView.setText(Html.fromHtml("We couldn't find a unique match.<br/>What is your <font color='#72a4d8'>last name</font>?"));
                CustomerInputEditText.setText("");
                AnimationHelper.zoom(activity, TitleTextView);
            } else {
                // Non-null here means the service answered but either no zip came back or no shop
                // record matched its name and zip.
                if (GlobalState.reversePhoneCustomer == null) {
                    CustomerNotFound();
                } else {
                    CustomerFoundReversePhone();
                }
            }
        }
    }

    /**
     * Clicks arriving within 1000 ms of the last accepted one are dropped before any handler runs.
     */
    class ObjectClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            /* Prevent double clicking of buttons */
            if (SystemClock.elapsedRealtime() - LastClickTime < 1000) { return; }
            // Updated only for accepted clicks, so steady tapping gets through about once a
            // second.
            LastClickTime = SystemClock.elapsedRealtime();

            if (v == OKButton) {
                CheckInput();
            } else if (v == YesButton) {
                CheckYesPressed();
            } else if (v == NoButton) {
                CheckNoPressed();
            }
        }
    }
}
