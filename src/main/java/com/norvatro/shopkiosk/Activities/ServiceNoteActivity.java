/*
 * Collects an optional free-text note from the customer and keeps it in
 * GlobalState.additionalNote, which ReviewActivity later reads. The field pre-fills the text box
 * when the screen opens, and nextScreen writes the edited text back just before opening
 * ReviewActivity. Leaving with the Back button does not save edits, and the hardware back key does
 * not leave the screen.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

/**
 * ServiceNoteActivity: Gets additional concerns
 * or notes from customer.
 * */
public class ServiceNoteActivity extends Activity  
{
	private Button BackButton;
	private Button NextButton;
	private EditText NoteEditText;
	private TextView ContentDescriptionTextView;
    private LinearLayout ContentParentLinearLayout;
	
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_service_note);
		Utilities.applyFonts(this, findViewById(android.R.id.content), null);
		
		activity = this;
		
		//initialize controls.
        BackButton = (Button) findViewById(R.id.BackButton);
        NextButton = (Button) findViewById(R.id.NextButton);
        ContentParentLinearLayout = (LinearLayout) findViewById(R.id.ContentParentLinearLayout); 
        
        //details with custom color.
        ContentDescriptionTextView = (TextView) findViewById(R.id.ContentDescriptionTextView);
        // Html.fromHtml turns the font tag into styled text, so only the quoted phrase is drawn in
        // the accent colour.
        ContentDescriptionTextView.setText(Html.fromHtml("Do you have any <font color='#72a4d8'>additional comments or concerns</font> about your vehicle?"));
        
        //Wire up click events.
        BackButton.setOnClickListener(new ObjectClick());
        NextButton.setOnClickListener(new ObjectClick());
        
        //Load any previously entered note.
		NoteEditText = (EditText) findViewById(R.id.NoteEditText);
        // Text saved by an earlier trip through nextScreen reappears here when the customer comes
        // back to this screen.
        NoteEditText.setText(GlobalState.additionalNote);
		
		//Enable the next button.
        NextButton.setEnabled(true);
        
        //Begin head pulse animation
    	AnimationHelper.pulse(activity, NextButton);
    	
    	//Animate content to zoom in.
    	AnimationHelper.zoom(this, ContentParentLinearLayout, 500);
	}
	
	@Override
	public void onBackPressed() 
	{
		// super.onBackPressed() is never called, so the back key never finishes this activity; it
		// only sets the fade transition.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        Utilities.blockExit(this);
    }
	
	/**
	 * Only this path stores the note. ReviewActivity.loadSummary shows it as a "Customer Note"
	 * unless it is an empty string.
	 */
	private void nextScreen()
	{
		//Save any additional notes.
		GlobalState.additionalNote = NoteEditText.getText().toString();
		
		Intent newIntent = new Intent(this, ReviewActivity.class);
		startActivity(newIntent);
	}
	
	class ObjectClick implements View.OnClickListener
	{
		/**
		 * Any view other than BackButton advances, so every view given this listener besides
		 * BackButton acts as Next.
		 */
		@Override
		public void onClick(View v) 
		{
			//Check which button was clicked.
			if (v == BackButton)
				Utilities.goBack(activity);
			else
				nextScreen();
		}
	}
}
