/*
 * Collects a customer's drawn signature, shows a disclaimer read from shared settings, and on Next
 * stores an estimate with its notes and the signature image before opening FinishActivity.
 * onCreate binds the views and starts the disclaimer query. nextScreen copies the drawing into
 * signatureBitmap and starts InsertEstimateTask on the thread pool. The task finds or creates a
 * RepairOrderID from GlobalState.CustID and GlobalState.VehicleID, writes
 * GlobalState.notesForEstimate, then calls saveSignature. Its string result is null on any failure
 * and empty on success, and onPostExecute uses that to either restore the buttons with an error or
 * move on.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Dialogs.CustomAlertDialog;
import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.Constants;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.SQLHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.PaintSurfaceView;

import java.io.ByteArrayOutputStream;

import net.casper.data.model.CDataRowSet;

public class SignatureActivity extends Activity
{  
    private Button BackButton, NextButton;
    private LinearLayout ContentLinearLayout;
    private LinearLayout ProgressLinearLayout;
    private RelativeLayout ContentParentRelativeLayout;
    private PaintSurfaceView SignaturePaintSurfaceView;
    private TextView ContentTitleTextView;

    private Activity activity;
    /**
     * Snapshot of the drawing taken in nextScreen before the background task starts; saveSignature
     * reads it, so it must be set before InsertEstimateTask runs.
     */
    private Bitmap signatureBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_signature);
        Utilities.applyFonts(this, findViewById(android.R.id.content), null);
        activity = this;
    
        BackButton = (Button) findViewById(R.id.BackButton);
        NextButton = (Button) findViewById(R.id.NextButton);

        ContentLinearLayout = (LinearLayout) findViewById(R.id.ContentLinearLayout);
        ProgressLinearLayout = (LinearLayout) findViewById(R.id.ProgressLinearLayout);
        ContentParentRelativeLayout = (RelativeLayout) findViewById(R.id.ContentParentRelativeLayout);
        SignaturePaintSurfaceView = (PaintSurfaceView) findViewById(R.id.SignaturePaintSurfaceView);
        ContentTitleTextView = (TextView) findViewById(R.id.ContentTitleTextView);
        
        BackButton.setOnClickListener(new ObjectClick());
        NextButton.setOnClickListener(new ObjectClick());

        // Next is enabled from the start; whether anything was signed is checked in nextScreen
        // through isEdited rather than by keeping the button disabled.
        NextButton.setEnabled(true);
        AnimationHelper.pulse(activity, NextButton);
        AnimationHelper.fade(this, ContentParentRelativeLayout, 500);

        // The drawing cache must be enabled here so that getDrawingCache in nextScreen returns the
        // strokes drawn on the surface.
        SignaturePaintSurfaceView.setDrawingCacheEnabled(true);
        SignaturePaintSurfaceView.setMode(PaintSurfaceView.MODE_DRAW);
        SignaturePaintSurfaceView.setStroke(PaintSurfaceView.STROKE_MEDIUM);
        SignaturePaintSurfaceView.setColor(Color.BLACK);

        loadDisclaimer();
    }
    
    /**
     * super is not called, so the back key only sets the fade transition and leaves this screen
     * open; BackButton is the way back.
     */
    @Override
    public void onBackPressed() 
    {
    	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
        Utilities.blockExit(this);
    }

    /**
     * Queries shared settings for the key BOT.Kiosk.Disclaimer through SQLHelper and sets the
     * title in the listener. When results are null, no row matches, or a read error comes before
     * the match, Constants.DEFAULT_DISCLAIMER stays. If several rows match, the last one wins.
     */
    private void loadDisclaimer()
    {
        SQLHelper sql = new SQLHelper(activity);
        sql.setQueryCompleteListener(new SQLHelper.OnQueryCompleteListener()
        {
            @Override
            public void onQueryComplete(CDataRowSet results)
            {
                String disclaimer = Constants.DEFAULT_DISCLAIMER;
                if(results != null)
                {
                    try
                    {
                        while(results.next())
                        {
                            String key = results.getString("key");
                            if(key.equals("BOT.Kiosk.Disclaimer"))
                            {
                                disclaimer = results.getString("value");
                            }
                        }
                    }
                    catch(Exception e)
                    {

                    }
                }
                ContentTitleTextView.setText(disclaimer);
            }
        });
        sql.fill(String.format(getString(R.string.sql_select_shared_settings), "BOT.Kiosk.Disclaimer"));
    }

    /**
     * Proceeds only when the surface reports strokes; otherwise a dialog asks for a signature and
     * nothing is stored.
     */
    private void nextScreen()
    {
        if(SignaturePaintSurfaceView.isEdited())
        {
            signatureBitmap = Bitmap.createBitmap(SignaturePaintSurfaceView.getDrawingCache());

        	NextButton.clearAnimation();
        	// Both buttons are disabled and the progress panel shown so a second tap cannot start
        	// another task while one runs; onPostExecute enables them again only on failure.
        	BackButton.setEnabled(false);
        	NextButton.setEnabled(false);
        	ProgressLinearLayout.setVisibility(View.VISIBLE);
        	AnimationHelper.fadefast(activity, ProgressLinearLayout);
        	InsertEstimateTask task = new InsertEstimateTask();
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK).show("Please sign in the box to complete the check in.");
        }
    }

    /** Returns false when the signature was not stored. */
    private boolean saveSignature(String RepairOrderID)
    {
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // PNG is lossless, so the quality value has no effect on the output. The bytes are
            // Base64 encoded so they can be formatted into the SQL text together with
            // RepairOrderID.
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            
            stream.close();
            byte[] byte_arr = stream.toByteArray();
            String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            SQLConnection sql = new SQLConnection(activity);

            String insSQL = String.format(getString(R.string.sql_insert_or_update_signature_image), RepairOrderID, image_str);

            // The result of Execute becomes this method's result; any exception, including one
            // from a null signatureBitmap, returns false instead.
            return sql.Execute(insSQL);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does the database writes off the UI thread. Its String result is only a status flag: empty
     * string on success, null otherwise.
     */
    private class InsertEstimateTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params) 
        {
        	try
        	{ 
            	// An empty string means no repair order has been found yet; each later step tests
            	// for it.
            	String RepairOrderID = "";
            	SQLConnection sql = new SQLConnection(activity);

                boolean isEnhancedSchedule = false;

                // Any row from this query switches the enhanced scheduling path on; no column of
                // it is read.
                CDataRowSet results = sql.Fill(getString(R.string.sql_select_is_enhanced_schedule));
                if(results.next())
                {
                    isEnhancedSchedule = true;
                }

                // Enhanced path: the first appointment row for the current customer and vehicle
                // gives a ScheduleID. A new estimate is inserted, the appointment is linked to it,
                // and each canned job on that schedule is copied onto the estimate.
                if(isEnhancedSchedule)
                {
                    results = sql.Fill(String.format(getString(R.string.sql_select_appointment_enhanced), GlobalState.CustID, GlobalState.VehicleID));
                    if(results.next())
                    {
                        String ScheduleID = results.getString("ScheduleID");

                        results = sql.Fill(String.format(getString(R.string.sql_insert_estimate), GlobalState.CustID, GlobalState.VehicleID, SQLHelper.param("Welcome Station")));
                        // The insert must return the new RepairOrderID as a row; if it returns
                        // none, RepairOrderID stays empty and the fallbacks below run.
                        if(results.next())
                        {
                            RepairOrderID = results.getString("RepairOrderID");

                            sql.Execute(String.format(getString(R.string.sql_update_appointment_to_estimate_enhanced), ScheduleID, RepairOrderID));

                            results = sql.Fill(String.format(getString(R.string.sql_select_schedule_canned_jobs), ScheduleID));
                            while(results.next())
                            {
                                String CannedJobID = results.getString("CannedJobID");
                                
                                // The result of Execute is not checked, so a failed canned job
                                // insert does not stop the task.
                                sql.Execute(String.format(getString(R.string.sql_insert_canned_job), RepairOrderID, CannedJobID));
                            }
                        }



                    }
                }
                else
                {
                    // Without enhanced scheduling, the appointment row already carries a
                    // RepairOrderID, and that order is converted to an estimate.
                    results = sql.Fill(String.format(getString(R.string.sql_select_appointment_non_enhanced), GlobalState.CustID, GlobalState.VehicleID));
                    if(results.next())
                    {
                        RepairOrderID = results.getString("RepairOrderID");

                        sql.Execute(String.format(getString(R.string.sql_update_appointment_to_estimate_non_enhanced), RepairOrderID));
                    }
                }


                // First fallback: reuse an existing estimate for the same customer and vehicle
                // when no appointment matched.
                if(RepairOrderID.equals(""))
                {
                    results = sql.Fill(String.format(getString(R.string.sql_select_estimate_existing), GlobalState.CustID, GlobalState.VehicleID));
                    if(results.next())
                    {
                        RepairOrderID = results.getString("RepairOrderID");
                    }
                }

                // Second fallback: create a fresh estimate. For example, a walk-in with no
                // appointment and no open estimate reaches this step and gets its RepairOrderID
                // from the insert.
                if(RepairOrderID.equals(""))
                {
                    results = sql.Fill(String.format(getString(R.string.sql_insert_estimate), GlobalState.CustID, GlobalState.VehicleID, SQLHelper.param("Welcome Station")));
                    if(results.next())
                    {
                        RepairOrderID = results.getString("RepairOrderID");

                    }
                }
                

                if(!RepairOrderID.equals(""))
                {
                    // A failed note insert ends the task with null at once; notes already written
                    // remain, and the signature is not saved.
                    for(String note : GlobalState.notesForEstimate)
                    {
                        if(!sql.Execute(String.format(getString(R.string.sql_insert_note), RepairOrderID, SQLHelper.param(note), "0")))
                            return null;
                    }

                    // Only a stored signature gives the success value. If saving fails, or
                    // RepairOrderID is still empty, control falls through to return null.
                    if(saveSignature(RepairOrderID))
                        return "";
                }
			}
			catch(Exception ex)
			{	
				ex.printStackTrace();
			}

            // null: the estimate, a note or the signature was not stored.
            return null;
        }

        @Override
        protected void onPostExecute(String result) 
        {
            // Failure restores the screen so the customer can try Next again: progress hidden,
            // buttons enabled, and Next pulsing once more.
            if(result == null)
            {
                ProgressLinearLayout.setVisibility(View.GONE);
                BackButton.setEnabled(true);
                NextButton.setEnabled(true);
                AnimationHelper.pulse(activity, NextButton);
                new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK).show("There was a problem saving your check in");
                return;
            }
        	// Success opens FinishActivity; this activity is not finished here.
        	startActivity(new Intent(activity, FinishActivity.class));
        }
    }

  	//---Listeners---//
    class ObjectClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) 
        {
        	// Any view other than BackButton, that is NextButton, goes to nextScreen.
        	if (v == BackButton)
            {
            	Utilities.goBack(activity);
            }
        	else
        	{
        		nextScreen();
        	}
        }
    }
}
