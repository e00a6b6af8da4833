package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.ServiceSummaryView;

import java.util.ArrayList;

/**
 * ReviewActivity: Forewell message and
 * summary of information provided by customer.
 * */
public class ReviewActivity extends Activity  {

     private Button BackButton;
     private LinearLayout ContentLinearLayout;
    private LinearLayout ProgressLinearLayout;
     private Button NextButton;
    private RelativeLayout ContentParentRelativeLayout;
	
	private Activity activity;
	
	/**
	 * This is the base delay, and each summary item adds 300 ms before its check animates. The
	 * first item gets 1300 ms and the second 1600 ms. Only onCreate loads the summary, so the
	 * count is not reset.
	 */
	private int delayTime = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_review);
		Utilities.applyFonts(this, findViewById(android.R.id.content), null);
		
		activity = this;
		
		//initialize controls.
		BackButton = (Button) findViewById(R.id.BackButton);
        NextButton = (Button) findViewById(R.id.NextButton);
        ContentLinearLayout = (LinearLayout) findViewById(R.id.ContentLinearLayout);
        ProgressLinearLayout = (LinearLayout) findViewById(R.id.ProgressLinearLayout);
        ContentParentRelativeLayout = (RelativeLayout) findViewById(R.id.ContentParentRelativeLayout);

        //Wire up click events.
        BackButton.setOnClickListener(new ObjectClick());
        NextButton.setOnClickListener(new ObjectClick());
        
        //Enable the next button.
        NextButton.setEnabled(true);
        
        //Begin head pulse animation
    	AnimationHelper.pulse(activity, NextButton);
    	
    	//Animate content to fade in.
    	AnimationHelper.fade(this, ContentParentRelativeLayout, 500);
    	
    	//Load summary items.
    	loadSummary();
	}
	
	/**
	 * Without super, the activity is not finished by the back key. Only the transition is set, and
	 * leaving goes through the Back button instead.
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
	 * loadSummary: Parses the customers
	 * notetaken for view.
	 * */
	private void loadSummary()
	{
        // A fresh list is created so the estimate notes hold exactly the items shown on this
        // screen.
        GlobalState.notesForEstimate = new ArrayList<String>();

		//Parse each cart used for summary list.
		parseCart("Weather/Seasonal Checks:", GlobalState.weatherShoppingCart);
		parseCart("Recommended Services:", GlobalState.recommendationsShoppingCart);
		parseCart("Popular Services:", GlobalState.popularJobsShoppingCart);
		parseCart("Common Concerns:", GlobalState.sureTrackShoppingCart);
		
		//If additional note is listed, add to view. 
		if (!GlobalState.additionalNote.equals(""))
		{
			addItemToSummary("Customer Note: ", "\u2022 " + GlobalState.additionalNote);
		}
	}
	
	/**
	 * parseCart: Parses the passed cart to 
	 * a bubbled description.
	 * */
	private void parseCart(String cartTitle, ArrayList<String> cart)
	{
		// An empty cart adds no row and does not increase the animation delay.
		if (cart.size() > 0)
		{
			String details = "";
			
			int i = 0;
			// For example, a cart of "A" and "B" becomes "• A • B".
			for(String item : cart)
			{
				i++;
				
				//First item gets no leading space, the rest are separated by one.
				if (i == 1)
					details = details + "\u2022 " + item;
				else
					details = details + " \u2022 " + item;
			}
			
			//add item to list view.
			addItemToSummary(cartTitle, details);
		}
	}
	
	/**
	 * addItemToSummary: Adds
	 * the passed summary item
	 * to a animated list view.
	 * */
	private void addItemToSummary(String cartTitle, String details)
	{
        // Each note is stored with the station header, the title, the details on a new line, and a
        // blank line after it.
        GlobalState.notesForEstimate.add("** Welcome Station ** " + cartTitle + "\n" + details + "\n\n");
	
		//Increase delay time.
		delayTime = delayTime + 300;
		
		//add item to list view.
		ServiceSummaryView summary = new ServiceSummaryView(activity, null);
		summary.setTitle(cartTitle);
		summary.setDetails(details);
		// Passing the running delay staggers the items so they check off one after another in cart
		// order.
		summary.setCheckDelay(delayTime);
		ContentLinearLayout.addView(summary);
	}
	
	private void nextScreen()
	{
		Intent newIntent = new Intent(activity, SignatureActivity.class);
		startActivity(newIntent);
	}
	
	class ObjectClick implements View.OnClickListener
	{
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
