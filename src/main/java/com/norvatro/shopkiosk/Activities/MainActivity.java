package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatro.shopkiosk.Dialogs.CustomAlertDialog;
import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.Constants;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.LoggingHelper;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.SettingsHelper;
import com.norvatro.shopkiosk.Helpers.UpdateCheck;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.Helpers.WeatherHelper;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.AnimatedView;

import java.io.File;

import net.casper.data.model.CDataRowSet;

/**
 * MainActivity: The main activity
 * that shows the logo welcome message
 * */
public class MainActivity extends Activity {

    /**
     * Set by SetupAppTask on a background thread and read in its onPostExecute on the UI thread.
     * It stays false unless the update check reports an update.
     */
    private boolean isUpdateAvailable = false;

    //page controls.
    private AnimatedView LogoAnimatedView;
    private TextView BeginTextView;
    private Button UpdateButton;
    private ImageButton AdminButton;

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // Dismissing the keyguard and keeping the screen on lets the kiosk be used without anyone
        // unlocking or waking it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity = this;
		
		//Set fonts.
		Utilities.applyFonts(this, findViewById(android.R.id.content), null);

        //initialize page controls.
        LogoAnimatedView = (AnimatedView) findViewById(R.id.LogoAnimatedView);
        BeginTextView = (TextView) findViewById(R.id.BeginTextView);
        AdminButton = (ImageButton)findViewById(R.id.AdminButton);

        AdminButton.setOnClickListener(new ObjectClick());
        UpdateButton = (Button) findViewById(R.id.UpdateButton);
        UpdateButton.setOnClickListener(new ObjectClick());

        //initialize view touch events.
        LogoAnimatedView.setOnTouchListener(new ViewTouch());
        BeginTextView.setOnTouchListener(new ViewTouch());

        //animate the head call to action box.
        AnimationHelper.pulse(this, BeginTextView);
        AnimationHelper.fade(this, LogoAnimatedView);

        //Initialize image loader.
        GlobalState.initializeImageLoader(this);

        //Initialize global default settings.
        GlobalState.settings = new SettingsHelper(this);
    }

    /**
     * This runs every time the screen comes back into view. The previous customer's global state
     * is cleared before the logo is reloaded and the setup task runs again.
     */
    @Override
    public void onResume()
    {
        //clear all previous values.
        GlobalState.clearAll();

        //Load the logo.
        setLogo();

        //hide the keyboard.
        Utilities.hideKeyboard(activity);

        //Make app default app.
        try { if (!Utilities.isLauncherDefault(this)) { Utilities.resetLauncher(this); } } catch(Exception ex) { }

        //Do set up tasks.
        SetupAppTask t = new SetupAppTask();
        // The thread pool executor lets setup run alongside a PingTask instead of waiting behind
        // it on the default serial executor.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        super.onResume();
    }

	/**
	 * The back press is swallowed so a customer cannot leave the kiosk's start screen with the
	 * back key.
	 */
	@Override
	public void onBackPressed() 
	{
		/* Do nothing. */ 
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        // blockExit runs after super.onPause on every pause, including when this screen opens the
        // next activity.
        Utilities.blockExit(this);
    }

    /**
     * Loads the customer logo saved to the device.
     * */
    private void setLogo()
    {
        try
        {
            // Any exception here, such as a missing path or a failed decode, is swallowed and
            // leaves the current image in place.
            File logoFile = new File(GlobalState.settings.getLogo());

            if (logoFile.exists())
                //set logo.
                LogoAnimatedView.setImage(BitmapFactory.decodeFile(logoFile.getAbsolutePath()));
        }
        catch (Exception ex) { }
    }

    /**
     * Checks the entered PIN against the configured PIN,
     * falling back to the default PIN only when none is configured.
     * */
    private boolean isPinAccepted(String input)
    {
        // A null or empty configured PIN falls back to the built-in default. A null input is never
        // accepted, and the match is an exact, case-sensitive string comparison.
        String pin = GlobalState.settings.getPin();
        if (pin == null || pin.length() == 0)
            pin = Constants.DEFAULT_PIN;
        return input != null && input.equals(pin);
    }

    private void update()
    {
        //display alert enter PIN dialog.
        CustomAlertDialog alert = new CustomAlertDialog(activity, CustomAlertDialog.AlertType.INPUT);
        alert.setOnDismissedListener(new CustomAlertDialog.OnDismissedListener()
        {
            @Override
            public void onDismissed(CustomAlertDialog.AlertResult result, String input)
            {
                // The dialog result is ignored and only the entered text decides. A wrong PIN here
                // closes silently, while the admin path shows a toast.
                if (isPinAccepted(input))
                {
                    //PIN accepted, hide keyboard and start the update.
                    Utilities.hideKeyboard(activity);

                    //Update
                    UpdateCheck update = new UpdateCheck(activity);
                    update.checkUpdateAndDownload();
                }
            }
        });
        alert.show("Enter PIN");
    }
    /**
     * SetupAppTask: Creates and upgrades
     * SQL tables, settings, etc.
     * */
    private class SetupAppTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            SQLConnection sql = new SQLConnection(MainActivity.this);

            //Create initial tables if they don't exist.
            if (!sql.TableExists("BOT_Kiosk_Version"))
                sql.Execute(getResources().getString(R.string.sql_create_kiosk_version));
            if (!sql.TableExists("BOT_Kiosk_Joblist"))
                sql.Execute(getResources().getString(R.string.sql_create_kiosk_jobs_table));
            if (!sql.TableExists("BOT_Kiosk_Weather_Hist"))
                sql.Execute(getResources().getString(R.string.sql_create_kiosk_weather_hist));
            if (!sql.TableExists("BOT_Kiosk_Upsell_Jobs"))
                sql.Execute(getResources().getString(R.string.sql_create_kiosk_upsell_jobs));

            //Update tables if needed.
            if (sql.GetVersion() < 2)
                sql.Execute(getResources().getString(R.string.sql_update_version_2));

            //Check for update.
            UpdateCheck update = new UpdateCheck(activity);
            isUpdateAvailable = update.isUpdateAvailable();

            //Get shared settings.
            CDataRowSet results = sql.Fill(String.format(getString(R.string.sql_select_shared_settings), "BOT.Kiosk"));
            // Any exception, such as a null key or a non-numeric value, ends the loop and skips
            // the remaining rows. If the key is absent, dataEntryCaseStyle keeps its previous
            // value.
            try // try to get data from result set based on KEY.
            {
                while (results.next())
                {
                    if (results.getString("key").equals("BOT.Kiosk.CaseStyle")) //datat entry case style.
                        GlobalState.dataEntryCaseStyle = Integer.valueOf(results.getString("value"));
                }
            }
            catch (Exception ex) {}


            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            //Load the weather history into the help.
            GlobalState.weather = new WeatherHelper(activity);
            // The weather helper is built on the UI thread after setup, so the weather history
            // table already exists.
            GlobalState.weather.refreshWeather();

            //Set the update button if available.
            if (isUpdateAvailable)
            {
                // The button is only ever shown here, never hidden again, so it stays visible
                // until the activity is recreated.
                UpdateButton.setVisibility(View.VISIBLE);
                AnimationHelper.pulse(activity, UpdateButton);
            }
        }
    }

	/**
	 * PingTask: Checks if the SQL port is open.
	 * If the connection can be made, go to the
	 * next screen, otherwise alert a connection
	 * can't be made.
	 * */
    private class PingTask extends AsyncTask<View, Void, String>
    {
    	/**
    	 * Written on the background thread and read in onPostExecute. It stays false if the port
    	 * check throws.
    	 */
    	boolean isOpen = false;
        @Override
        protected String doInBackground(View... params)
        {
        	try
            {
            	SQLConnection sql = new SQLConnection(activity);
            	isOpen = sql.portIsOpen();
           	}
            catch(Exception ex) { }
        	
        	return "";
        }
        @Override
        protected void onPostExecute(String result)
        {
        	//Re enable view.
            LogoAnimatedView.setEnabled(true);
            // Both views are re-enabled whatever the outcome, so a failed check allows another
            // try.
            BeginTextView.setEnabled(true);
        	
        	if (isOpen)
            {
        		// The log call runs only when the connection succeeds, just before moving to
        		// customer search.
        		LoggingHelper.log(activity, LoggingHelper.MOBILE_ACTION_KIOSK_STARTED);

                Intent newIntent = new Intent(activity, CustomerSearchActivity.class);
                startActivity(newIntent);
            }
        	else
        	{
        		CustomAlertDialog alert = new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK);
        		alert.show("No Connection Found!");
        	}
        }
    }

    class ObjectClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (v == UpdateButton)
            {
                update();
            }
            else if (v == AdminButton)
            {
                //display alert enter PIN dialog.
                CustomAlertDialog alert = new CustomAlertDialog(activity, CustomAlertDialog.AlertType.INPUT);
                alert.setOnDismissedListener(new CustomAlertDialog.OnDismissedListener()
                {
                    @Override
                    public void onDismissed(CustomAlertDialog.AlertResult result, String input)
                    {
                        if (isPinAccepted(input))
                        {
                            //PIN accepted, show settings screen.
                            Intent newIntent = new Intent(activity, SettingsActivity.class);
                            startActivity(newIntent);
                        }
                        else
                        {
                            Toast.makeText(activity, "Invalid PIN", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alert.show("Enter PIN");
            }
        }
    }

    /**
     * Returning true consumes every touch event. Only ACTION_DOWN starts a ping, and both views
     * are disabled until its result arrives.
     */
    class ViewTouch implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            //If view touch is down, check if SQL port is open.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                //disable next click.
                LogoAnimatedView.setEnabled(false);
                BeginTextView.setEnabled(false);

                //start test task.
                PingTask t = new PingTask();
                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            return true;
        }
    }
}
