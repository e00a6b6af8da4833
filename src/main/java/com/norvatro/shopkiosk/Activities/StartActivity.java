/*
 * Kiosk entry screen that sets up the shared GlobalState objects (image loader, settings, weather)
 * used by later screens, starts a license check, and offers Yes and No buttons. Each press first
 * runs PingTask, which tests the database port off the UI thread. Only if the port is open does it
 * open CustomerSearchActivity for Yes or CustomerActivity for No. A long press on the title asks
 * for a PIN that opens SettingsActivity.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatro.shopkiosk.Dialogs.CustomAlertDialog;
import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.LicenseCheck;
import com.norvatro.shopkiosk.Helpers.LoggingHelper;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.SettingsHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.Helpers.WeatherHelper;
import com.norvatro.shopkiosk.R;

public class StartActivity extends Activity
{
	Activity activity;
	
	Button YesButton, NoButton;
	LinearLayout FooterLinearLayout; 
	TextView TitleTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Utilities.applyFonts(this, findViewById(android.R.id.content), null);
		activity = this;

		// Like MainActivity, this screen can start the app, so it sets up what the next screens use.
		GlobalState.initializeImageLoader(this);
		GlobalState.settings = new SettingsHelper(this);
		GlobalState.weather = new WeatherHelper(this);
		// VehicleActivity later reads GlobalState.weather.getUpsells(), so this object must exist
		// before that screen opens.
		GlobalState.weather.refreshWeather();
		
		YesButton = (Button) findViewById(R.id.YesButton);
		NoButton = (Button) findViewById(R.id.NoButton);
		TitleTextView = (TextView) findViewById(R.id.TitleTextView);
		FooterLinearLayout = (LinearLayout) findViewById(R.id.CustomerInputLinearLayout);
	
		YesButton.setOnClickListener(new YesNoClick());
		NoButton.setOnClickListener(new YesNoClick());
		
		AnimationHelper.zoom(this, FooterLinearLayout);
		AnimationHelper.fade(this, TitleTextView);

		TitleTextView.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View view) 
			{
				CustomAlertDialog alert = new CustomAlertDialog(activity, CustomAlertDialog.AlertType.INPUT);
				alert.setOnDismissedListener(new CustomAlertDialog.OnDismissedListener() 
				{
                      @Override
                      public void onDismissed(CustomAlertDialog.AlertResult result, String input) 
                      {
                    	// The entry is accepted when it equals the PIN stored in settings or a
                    	// fixed literal; the dialog's result is not checked, so only the text
                    	// decides.
                    	if(input.equals(GlobalState.settings.getPin()) || input.equals("YOUR_MASTER_PIN"))
                    	{
                    		startActivity(new Intent(activity, SettingsActivity.class));
                    	}
                    	else
                    	{
                    		Toast.makeText(activity, "Invalid PIN", Toast.LENGTH_SHORT).show();
                    	}
                      }
                  });
				alert.show("Enter PIN");
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		LicenseCheck check = new LicenseCheck(activity);
		check.PerformCheck();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Utilities.blockExit(this);
	}
	
	/**
	 * Takes the pressed button as its only parameter and keeps it in v. The port check result is
	 * stored in isOpen; the returned string is always empty and is not used.
	 */
	private class PingTask extends AsyncTask<View, Void, String>
    {
		View v;
		boolean isOpen = false;
        @Override
        protected String doInBackground(View... params) 
        {
        	v = params[0];
            String data = "";
            try
            { 
            	SQLConnection sql = new SQLConnection(activity);
            	// An exception leaves isOpen false, which leads to the no connection dialog.
            	isOpen = sql.portIsOpen();
            } 
            catch (Exception e) 
            {
                data = "";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) 
        {
        	// Enabled again in every case, because YesNoClick disabled it to block repeated taps
        	// while the check runs.
        	v.setEnabled(true);
        	
        	if(isOpen)
        	{
        		// The kiosk start is logged only when a connection was found, before moving on.
        		LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_KIOSK_STARTED);
        		
        		if(v == YesButton)
            	{
            		startActivity(new Intent(activity, CustomerSearchActivity.class));
            	}
            	else if(v == NoButton)
            	{
            		startActivity(new Intent(activity, CustomerActivity.class));
            	}
        	}
        	else
        	{
        		CustomAlertDialog dialog = new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK);
        		dialog.show("No Connection Found!");
        	}
        }
    }
	
	class YesNoClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) 
        {
        	// Disabled until PingTask finishes, so one tap starts at most one check.
        	v.setEnabled(false);
        	PingTask t = new PingTask();
        	t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, v);
        }
    }
}
