/*
 * Shows the customer's phone entries as PhoneNumberView rows, one per row returned for
 * GlobalState.CustID, each fading in 100 ms after the previous one. When a reverse phone lookup is
 * present, one empty row receives the looked-up number, preferring a row whose description matches
 * the lookup's phone type. Next needs at least one row that reports a valid number; it then saves
 * every row and opens VehicleActivity. Back returns through Utilities.goBack.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norvatro.shopkiosk.Dialogs.CustomAlertDialog;
import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.PhoneNumberView;

import net.casper.data.model.CDataRowSet;

public class CustomerPhonesActivity extends Activity {
	
	private Activity activity;
	
	private ScrollView ContentScrollView;
	private LinearLayout ContentLinearLayout;
	
	private Button NextButton;
	private Button BackButton;
	
	/**********************************************************************************
	 * onCreate():                                                                    *
	 * 		Called when the activity is first created.  This is where you should      *
	 * data-bind your controls and save off references to local objects.             *
	 *                                                                          	  *
	 **********************************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the fade animations to the transition into this screen.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.activity_customer_phones);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD   |
	             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// apply custom fonts to the screen
        Utilities.applyFonts(this, findViewById(android.R.id.content), null);
        
		activity = this;
		
		BackButton = (Button)findViewById(R.id.BackButton);
		NextButton = (Button)findViewById(R.id.NextButton);
		
		ContentLinearLayout = (LinearLayout)findViewById(R.id.ContentLinearLayout);
		
		BackButton.setOnClickListener(new ObjectClick());
		NextButton.setOnClickListener(new ObjectClick());
		
		ContentScrollView = (ScrollView)findViewById(R.id.ContentScrollView);
		
		// The screen is enabled from LoadCustomerPhones once the phone rows are in place, or at
		// once when there is no customer ID.
		LoadCustomerPhones();
	}
    
    @Override
    protected void onPause() {
        super.onPause();
        
        Utilities.blockExit(this);
    }
	
	/**********************************************************************************
     * onBackPressed():                                                               *
     *      For kiosk type apps, there should be no back button navigation, so this   *
     * only applies the fade transition and does not leave the screen.                *
     *                                                                          	  *
     **********************************************************************************/
	
	@Override
    public void onBackPressed() {
		// super is not called, so the back key only sets the transition and the screen stays open.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
	
	/**
	 * Calls save() on each row; reached only from nextScreen after at least one row validated.
	 */
	private void saveAllPhones(){
		for(int i=0; i<ContentLinearLayout.getChildCount(); i++){
			
			PhoneNumberView phone = (PhoneNumberView)ContentLinearLayout.getChildAt(i);
			
			if(phone != null){
				phone.save();
			}
		}
	}
	
	private void LoadCustomerPhones(){
		
		// With an empty CustID no rows are added, so nextScreen finds no valid number and shows
		// the alert.
		if (!GlobalState.CustID.equals("")) {
            SQLHelper sql = new SQLHelper(activity);
            
            sql.setQueryCompleteListener(new SQLHelper.OnQueryCompleteListener() {

                @Override
                public void onQueryComplete(CDataRowSet results) {
                    if (results != null) {

                    	// Start delay for each row's fade: 0 ms, 100 ms, 200 ms and so on, in
                    	// result order.
                    	int delayTime = 0;

                    	// empty phone slot that receives the reverse-lookup number
                    	PhoneNumberView autoFillPhoneNumberView = null;
                    	// Once a row matching the lookup's phone type is chosen, later rows can no
                    	// longer replace it.
                    	boolean autoFillIsEstablished = false;

		                try {

                            while(results.next()){

                                PhoneNumberView view = new PhoneNumberView(activity, null);

                                view.setIDs(GlobalState.CustID, results.getString("PhoneID"), results.getString("PhoneDescID"));
                                view.setPhoneNumber(results.getString("PhoneNum"));
                                view.setPhoneExt(results.getString("Ext"));
                                view.setPhoneLabel(results.getString("Description"));

                                ContentLinearLayout.addView(view);
                                AnimationHelper.fadefast(activity, view, delayTime);
                                delayTime += 100;

                                if(GlobalState.reversePhoneCustomer != null){

                                	// The first empty row becomes the fallback target if no
                                	// description matches the phone type.
                                	if(autoFillPhoneNumberView == null && results.getString("PhoneNum").equals(""))
                                		autoFillPhoneNumberView = view;

                                	// Example: rows "Work" and "Cell" are both empty and the
                                	// lookup type is not "home". "Work" becomes the fallback; at
                                	// "Cell" the else branch finds "cell" in the description, so
                                	// "Cell" is chosen and locked.
                                	if(!autoFillIsEstablished && autoFillPhoneNumberView != null && results.getString("PhoneNum").equals("")){
                                		String phoneNumberDescription = results.getString("Description").toLowerCase();

                                		// Any phone type other than "home" is matched against
                                		// descriptions containing "cell" or "mobile".
                                		if(GlobalState.reversePhoneCustomer.phonetype.toLowerCase().equals("home")){
                                            if(phoneNumberDescription.contains("home")) {
                                                autoFillPhoneNumberView = view;
                                                autoFillIsEstablished = true;
                                            }
                                        } else if(phoneNumberDescription.contains("cell") || phoneNumberDescription.contains("mobile")) {
                                                autoFillPhoneNumberView = view;
                                                autoFillIsEstablished = true;
                                        }
									}

								}
                            }

                            if(autoFillPhoneNumberView != null){
								// The looked-up number is hyphen-formatted and placed in the
								// chosen row; nothing is filled when there is no empty row.
								autoFillPhoneNumberView.setPhoneNumberFromDataEntry(Utilities.formatPhoneWithHyphens(GlobalState.reversePhoneCustomer.phonenumber));
							}

                        } catch (Exception ex) {}
                    }

                    // Runs for null, empty or failed results alike, so the screen always becomes
                    // usable once the query answers.
                    enableScreen();
                }
            });

            sql.fill(String.format(getString(R.string.sql_select_customer_phones), GlobalState.CustID));

        } else {
        	enableScreen();
        }
	}
	
	private void nextScreen(){
		
		// Counts the rows whose isValidPhoneNumber() returns true.
		int validPhoneCount = 0;
		
		for(int i=0; i<ContentLinearLayout.getChildCount(); i++){
			
			PhoneNumberView phone = (PhoneNumberView)ContentLinearLayout.getChildAt(i);
			
			if(phone != null){
				if(phone.isValidPhoneNumber()){
					validPhoneCount++;
				}
			}
		}

		// One valid row is enough; every row, valid or not, is then saved before moving on.
		if(validPhoneCount > 0){
			saveAllPhones();
            startActivity(new Intent(activity, VehicleActivity.class));
		} else
			new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK).show("You need to enter your phone number to continue.");
	}
	
	private void enableScreen(){
		NextButton.setEnabled(true);
        AnimationHelper.pulse(activity, NextButton);
        // Uses fade here, where CustomerActivity uses fadefast for its form.
        AnimationHelper.fade(activity, ContentScrollView);
	}
	
	class ObjectClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v == BackButton) {
               // Unlike CustomerActivity, Back leaves this screen without a confirmation dialog.
               Utilities.goBack(activity);
            } else if (v == NextButton) {
                nextScreen();
            }
        }

    }

}
