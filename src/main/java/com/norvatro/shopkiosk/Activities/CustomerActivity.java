/*
 * Collects a customer's name, company, address and email on a kiosk screen, prefilling the form
 * from GlobalState.reversePhoneCustomer and then, when GlobalState.CustID is set, from the stored
 * customer row. The form stays hidden until LoadCustomerInfo either skips the query or gets its
 * answer; enableScreen then shows it and enables Next. Leaving the zip field runs decodeZip, which
 * fills city and state from a zip lookup. Next validates the fields, then either inserts a new
 * customer and keeps the returned CustID or updates the existing row, and opens
 * CustomerPhonesActivity. Back asks for confirmation and restarts the app.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.norvatro.shopkiosk.Dialogs.CustomAlertDialog;
import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.LoggingHelper;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.SQLHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

import net.casper.data.model.CDataRowSet;

/**********************************************************************************
 * CustomerActivity: 														      	  *
 *  	This screen asks the user for their name, address, and other basic         *
 *  information.                                                                  *
 *                            						  						      *
 **********************************************************************************/

public class CustomerActivity extends Activity {

    /**
     * Holds this Activity so the anonymous listeners and inner classes can pass it to SQLHelper,
     * dialogs, logging and Intents.
     */
    private Activity activity;

    private ScrollView ContentScrollView;

    private EditText CustomerFirstNameEditText;
    private EditText CustomerLastNameEditText;
    private EditText CustomerAddressEditText;
    private EditText CustomerCityEditText;
    private EditText CustomerStateEditText;
    private EditText CustomerZipEditText;
    private EditText CustomerEmailEditText;
    private EditText CustomerCompanyEditText;

    private Button BackButton;
    private Button NextButton;

    /**
     * Becomes true once the missing-email alert has been shown, and stays true for the life of
     * this activity, so every later tap on Next skips the email check.
     */
    private boolean isEmailPrompted = false;

    /**********************************************************************************
     * onCreate():                                                                    *
     * 		Called when the activity is first created.  This is where you should      *
     * data-bind your controls and save off references to local objects.             *
     *                                                                          	  *
     **********************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer);
        // Keeps the display on and dismisses the keyguard while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD   |
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // apply custom fonts to the screen
        Utilities.applyFonts(this, findViewById(android.R.id.content), null);

        activity = this;

        CustomerFirstNameEditText = (EditText)findViewById(R.id.CustomerFirstNameEditText);
        CustomerLastNameEditText = (EditText)findViewById(R.id.CustomerLastNameEditText);
        CustomerAddressEditText = (EditText)findViewById(R.id.CustomerAddressEditText);
        CustomerCityEditText = (EditText)findViewById(R.id.CustomerCityEditText);
        CustomerStateEditText = (EditText)findViewById(R.id.CustomerStateEditText);
        CustomerZipEditText = (EditText)findViewById(R.id.CustomerZipEditText);
        CustomerEmailEditText = (EditText)findViewById(R.id.CustomerEmailEditText);
        CustomerCompanyEditText = (EditText)findViewById(R.id.CustomerCompanyEditText);

        // Email is not prefilled here. If CustID is also set and LoadCustomerInfo finds a row,
        // these values are overwritten by the stored ones.
        if(GlobalState.reversePhoneCustomer != null){
            CustomerFirstNameEditText.setText(GlobalState.reversePhoneCustomer.firstname);
            CustomerLastNameEditText.setText(GlobalState.reversePhoneCustomer.lastname);
            CustomerAddressEditText.setText(GlobalState.reversePhoneCustomer.address);
            CustomerCityEditText.setText(GlobalState.reversePhoneCustomer.city);
            CustomerStateEditText.setText(GlobalState.reversePhoneCustomer.state);
            CustomerZipEditText.setText(GlobalState.reversePhoneCustomer.zip);
            CustomerCompanyEditText.setText(GlobalState.reversePhoneCustomer.company);
        }

        // Only the zip field has a focus listener; losing focus triggers the city and state
        // lookup.
        CustomerZipEditText.setOnFocusChangeListener(new ObjectFocusChanged());

        BackButton = (Button)findViewById(R.id.BackButton);
        NextButton = (Button)findViewById(R.id.NextButton);

        // Both buttons get their own ObjectClick instance, which tells them apart by comparing the
        // clicked view with the fields.
        BackButton.setOnClickListener(new ObjectClick());
        NextButton.setOnClickListener(new ObjectClick());

        ContentScrollView = (ScrollView)findViewById(R.id.ContentScrollView);

        // The form stays hidden until enableScreen runs, so it is never shown before the stored
        // customer values have been loaded into it.
        ContentScrollView.setVisibility(View.GONE);

        LoadCustomerInfo();
    }

    /**********************************************************************************
     * onBackPressed():                                                               *
     *      You could override the onBackPressed() method to do something if the      *
     * user presses the back button.  For kiosk type apps, there should be no 	      *
     * navigation, and this feature eliminated.  For this reason, we are overriding   *
     * the onBackPressed() method to simply do nothing.                               *
     *                                                                          	  *
     **********************************************************************************/

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs every time this screen goes to the background, including when the next activity is
        // started.
        Utilities.blockExit(this);
    }

    /**********************************************************************************
     * LoadCustomerInfo():                                                            *
     *      Load the customer's information from the SQL database.					  *
     **********************************************************************************/

    private void LoadCustomerInfo() {
        // An empty CustID means a new customer, so there is nothing to load and the form is shown
        // at once.
        if (!GlobalState.CustID.equals("")) {
            SQLHelper sql = new SQLHelper(activity);

            sql.setQueryCompleteListener(new SQLHelper.OnQueryCompleteListener() {

                @Override
                public void onQueryComplete(CDataRowSet results) {
                    try {
                        if (results != null) {
                            // Only the first returned row is read.
                            if (results.next()) {
                                CustomerFirstNameEditText.setText(results.getString("FirstName"));
                                CustomerLastNameEditText.setText(results.getString("LastName"));
                                CustomerAddressEditText.setText(results.getString("Address"));
                                CustomerCityEditText.setText(results.getString("City"));
                                CustomerStateEditText.setText(results.getString("State"));
                                CustomerZipEditText.setText(results.getString("ZipCode"));
                                CustomerEmailEditText.setText(results.getString("EmailAddress"));
                                CustomerCompanyEditText.setText(results.getString("Company"));
                            }
                        }
                    } catch (Exception ex) {
                    }

                    // Runs whether the results were null, empty or failed to read, so the form
                    // always appears once the query answers.
                    enableScreen();
                }
            });

            // CustID is formatted into the query directly, without SQLHelper.param.
            sql.fill(String.format(getString(R.string.sql_select_customer_details), GlobalState.CustID));
        } else {
            enableScreen();
        }
    }

    /**********************************************************************************
     * nextScreen():                                                                  *
     *      Save information entered by the customer and load the next screen of the  *
     * process.                                                                       *
     **********************************************************************************/

    private void nextScreen() {

        // Every field goes through SQLHelper.param, so the empty checks below test the converted
        // values, and those same values go into the queries.
        String Company = SQLHelper.param(CustomerCompanyEditText.getText().toString());
		String Address = SQLHelper.param(CustomerAddressEditText.getText().toString());
		String City = SQLHelper.param(CustomerCityEditText.getText().toString());
		String State = SQLHelper.param(CustomerStateEditText.getText().toString());
		String Zip = SQLHelper.param(CustomerZipEditText.getText().toString());
		final String FirstName = SQLHelper.param(CustomerFirstNameEditText.getText().toString());
		final String LastName = SQLHelper.param(CustomerLastNameEditText.getText().toString());
		final String Email = SQLHelper.param(CustomerEmailEditText.getText().toString());

		// A name needs both parts unless a company is given. For example, first name filled but
		// last name empty with no company is blocked, while both names empty with any company text
		// passes.
		if ((FirstName.equals("") || LastName.equals("")) && Company.equals("")) {
            new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK).show("You need to enter your name or company to continue.");
            return;
        }

        // the email prompt is shown only once; a second tap continues without an email
        if(Email.equals("") && isEmailPrompted == false){
            new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK).show("You need to enter your email to continue.");
            isEmailPrompted = true;
            return;
        }

		// With no CustID a new customer row is inserted; otherwise the existing row is updated.
		if (GlobalState.CustID.equals("")) {
			String query = getString(R.string.sql_insert_customer);
			// Argument order must match the placeholders of sql_insert_customer: first, last,
			// company, address, city, state, zip, email. The update below uses a different order.
			query = String.format(query, FirstName, LastName, Company, Address, City, State, Zip, Email);

            // With dataEntryCaseStyle 1 the whole query text is uppercased, so the SQL keywords
            // are uppercased together with the entered values.
            if(GlobalState.dataEntryCaseStyle == 1)
                query = query.toUpperCase();

			SQLHelper sql = new SQLHelper(activity);

			sql.setQueryCompleteListener(new SQLHelper.OnQueryCompleteListener() {

				@Override
				public void onQueryComplete(CDataRowSet results) {
					// Next is re-enabled on every answer, so the user can tap again after a failed
					// save.
					NextButton.setEnabled(true);
					try {
					if (results != null) {

					    if (results.next()) {
					        // CustID stays empty if no row comes back or reading it fails, which
					        // the check below treats as a failed save.
					        GlobalState.CustID = results.getString("CustID");
                        }
                    }
					} catch (Exception ex) { }

                    // Success is judged only by CustID now being non-empty; the new-customer
                    // action is logged before moving on.
                    if (!GlobalState.CustID.equals("")){
                        LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_NEW_CUSTOMER);
                        startActivity(new Intent(activity, CustomerPhonesActivity.class));
                    } else
                        new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK).show("There was a problem saving your information");
                }
            });
			// Off until the insert answers, so a second tap cannot insert the customer twice.
			NextButton.setEnabled(false);
			sql.fill(query);
		} else {
			String query = getString(R.string.sql_update_customer_details);
			// Order for sql_update_customer_details: CustID first, then company, address, city,
			// state, zip, first, last, email.
			query = String.format(query, GlobalState.CustID, Company, Address, City, State, Zip, FirstName, LastName, Email);

            if(GlobalState.dataEntryCaseStyle == 1)
                query = query.toUpperCase();

			// The update is sent through SQLConnection.ExecuteAsync with no listener, and the next
			// screen opens straight away without waiting for its result.
			SQLConnection sql = new SQLConnection(activity);

			sql.ExecuteAsync(query);

			startActivity(new Intent(activity, CustomerPhonesActivity.class));
		}
    }

    /**********************************************************************************
     * enableScreen():                                                                *
     *      Show the form and enable the Next button.                                 *
     **********************************************************************************/

    private void enableScreen() {
        // Called once per screen load, from either branch of LoadCustomerInfo.
        ContentScrollView.setVisibility(View.VISIBLE);

        NextButton.setEnabled(true);
        AnimationHelper.pulse(activity, NextButton);

        AnimationHelper.fadefast(activity, ContentScrollView);
    }

    /**********************************************************************************
     * decodeZip():                                                                   *
     *      Run the zip code through a database of zipcode values, and if a match is  *
     * found, automatically set the city and state of the user.                       *
     **********************************************************************************/

    private void decodeZip(){
    	String zipCode = CustomerZipEditText.getText().toString();

		// Only text of exactly five characters is looked up; "1234" or "12345-6789" triggers no
		// query.
		if(zipCode.length() == 5){
			SQLHelper sql = new SQLHelper(activity);
			sql.setQueryCompleteListener(new SQLHelper.OnQueryCompleteListener() {
				@Override
				public void onQueryComplete(CDataRowSet results) {
					try {
						if (results != null) {

							if (results.next()) {

								// Only city and state are overwritten, and only when the lookup
								// returns a row; otherwise the fields keep what the user typed.
								CustomerCityEditText.setText(results.getString("City"));
								CustomerStateEditText.setText(results.getString("State"));
							}
						}
					} catch (Exception ex) {
					}
				}
			});
			sql.fill(String.format(getString(R.string.sql_select_zip_decode), SQLHelper.param(zipCode)));
		}
    }

    /**********************************************************************************
     * Class ObjectFocusChanged:                                                      *
     *      Look for movement on the zip code field so that we can provide automatic  *
     * decoding if the user has entered a valid zip code.                             *
     **********************************************************************************/

    class ObjectFocusChanged implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts on losing focus, so the lookup runs once the user moves on from the zip field.
            if (!hasFocus) {
                decodeZip();
            }
        }

    }

    /**********************************************************************************
     * ObjectClick:                                                                   *
     *      Here we respond to button clicks on the screen.  We will look for a       *
     * button click and call the associated function for that button.                 *
     **********************************************************************************/

    class ObjectClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Buttons are matched by reference against the stored fields.
            if (v == BackButton) {
                CustomAlertDialog alert = new CustomAlertDialog(activity, CustomAlertDialog.AlertType.YES_NO);
                alert.setOnDismissedListener(new CustomAlertDialog.OnDismissedListener() {

                    @Override
                    public void onDismissed(CustomAlertDialog.AlertResult result, String input) {
                        // Only a YES answer logs the reset and restarts; any other result leaves
                        // the screen as it was.
                        if (result == CustomAlertDialog.AlertResult.YES) {
                            LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_KIOSK_RESET);
                            Utilities.restartApp(activity);
                        }
                    }

                });
                alert.show("Are your sure you want to start over?");
            } else if (v == NextButton) {
                nextScreen();
            }
        }

    }

}
