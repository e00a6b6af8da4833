/*
 * Lists the vehicles of the customer in GlobalState.CustID as selectable rows beneath an Add New
 * row, keeps at most one row selected, and copies its VehicleID into GlobalState.VehicleID.
 * loadVehicles clears the list and fills it from an SQLHelper query. After a vehicle is created
 * through VehicleCreateDialog, the list reloads with that ID so the new row comes up selected and
 * scrolled into view. Next goes to WeatherActivity when the weather helper holds upsells,
 * otherwise to ServiceSelectionActivity, and does nothing while no vehicle is selected.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norvatro.shopkiosk.Dialogs.VehicleCreateDialog;
import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;
import com.norvatro.shopkiosk.Views.VehicleSelectionView;

import net.casper.data.model.CDataRowSet;

public class VehicleActivity extends Activity
{
	private Button BackButton, NextButton;
	private LinearLayout ContentLinearLayout;
	private ScrollView ContentScrollView;
	
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_vehicle);
		Utilities.applyFonts(this, findViewById(android.R.id.content), null);
		activity = this;

		BackButton = (Button) findViewById(R.id.BackButton);
		NextButton = (Button) findViewById(R.id.NextButton);
		ContentLinearLayout = (LinearLayout) findViewById(R.id.ContentLinearLayout);
		
		BackButton.setOnClickListener(new ObjectClick());
		NextButton.setOnClickListener(new ObjectClick());
		
		ContentScrollView = (ScrollView) findViewById(R.id.ContentScrollView);
		
		// null means nothing is preselected, so rows fade in one after another.
		loadVehicles(null);
	}
	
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
	 * With an empty CustID, no query runs and the list is only revealed. When an ID is given, the
	 * scroll view is hidden, rows are added already visible, and the matching row is selected and
	 * scrolled to before the view fades in. Without an ID, rows fade in staggered.
	 */
	private void loadVehicles(final String selectedVehicleID)
	{
		if(!GlobalState.CustID.equals(""))
		{
			clearContent();
			
			SQLHelper sql = new SQLHelper(activity);
			sql.setQueryCompleteListener(new SQLHelper.OnQueryCompleteListener(){
				@Override
				public void onQueryComplete(CDataRowSet results)
				{
					VehicleSelectionView selectedVehicleView = null;

					if(selectedVehicleID != null)
					{
						ContentScrollView.setVisibility(View.INVISIBLE);
					}

					// The Add New row is added first, so it is always the top child, above every
					// vehicle row.
					createAddNewVehicleButton();

					if(results != null)
					{
						int delayTime = 100;
						try
						{
							while(results.next())
							{
								String vehicleID = results.getString("VehicleID");
								
								VehicleSelectionView view = new VehicleSelectionView(activity, null);
								view.VehicleID = vehicleID;
								view.setYMM(results.getString("VehicleYear"), results.getString("VehicleMake"), results.getString("VehicleModel"));
								view.setDetails(results.getString("VIN"), results.getString("VehicleLicense"), results.getString("UnitNo"));
								view.setImage(results.getString("ImageUnique"), results.getString("Body"));
								view.setOnClickListener(new VehicleSelectionClick());
								view.setVisibility(View.INVISIBLE);
								ContentLinearLayout.addView(view);

								if(selectedVehicleID != null)
								{
									// Shown with the whole list as it fades in below.
									view.setVisibility(View.VISIBLE);
									if(vehicleID.equals(selectedVehicleID))
									{
										selectedVehicleView = view;
									}
								}
								else
								{
									// Staggered fade: the first vehicle gets delay 100, the second
									// 200, the third 300, and so on.
									AnimationHelper.fadefast(activity, view, delayTime);
									delayTime = delayTime + 100;
								}
							}	
						}
						catch(Exception ex)
						{
							// A read error stops adding rows; rows already added stay in the list.
							Log.e("WS", "error: " + ex.getMessage());
						}
					}

					// If the given ID matched no row, nothing is selected and the scroll view is
					// made visible by enableScreen alone.
					if(selectedVehicleView != null)
					{
						selectVehicle(selectedVehicleView);

						Utilities.scrollToView(ContentScrollView, selectedVehicleView);

						ContentScrollView.setVisibility(View.VISIBLE);
						AnimationHelper.fadefast(activity, ContentScrollView);
					}

					enableScreen();
				}
			});

			sql.fill(String.format(getString(R.string.sql_select_vehicles_by_customer), GlobalState.CustID));
		}
		else
		{
			enableScreen();
		}
	}
	
	private void createAddNewVehicleButton()
	{
		VehicleSelectionView view = new VehicleSelectionView(activity, null);
		view.setYMM("New Vehicle");
		view.setDetails("Press here if the vehicle you brought in today is not listed.");
		view.setAsAddNew();
		view.setOnClickListener(new VehicleAddNewClick());
		ContentLinearLayout.addView(view);
		AnimationHelper.fadefast(activity, view, 0);
	}
	
	/**
	 * Returns the first child whose isSelected() is true, or null. Each child, the Add New row
	 * included, must be a VehicleSelectionView for the cast to hold.
	 */
	private VehicleSelectionView getSelectedVehicle()
	{
		for(int i = 0; i < ContentLinearLayout.getChildCount(); i++)
		{
			VehicleSelectionView vehicle = (VehicleSelectionView) ContentLinearLayout.getChildAt(i);
			if(vehicle != null)
			{
				if(vehicle.isSelected())
				{
					return vehicle;
				}
			}
		}
		return null;
	}
	
	private void clearContent()
	{
		ContentLinearLayout.removeAllViews();
	}
	
	/**
	 * Toggles selection. Example: row A is selected and B is tapped, so A is cleared, B is
	 * selected and VehicleID becomes B's ID. Tapping B again leaves no row selected, VehicleID
	 * empty and Next disabled.
	 */
	private void selectVehicle(View v)
	{
		boolean isSelected = false;
		
		if(!((VehicleSelectionView) v).getSelected())
		{
			isSelected = true;
		}
		else
		{
			isSelected = false;
		}
		
		for(int i = 0; i < ContentLinearLayout.getChildCount(); i++)
		{
			VehicleSelectionView vehicle = (VehicleSelectionView) ContentLinearLayout.getChildAt(i);
			if(vehicle != null)
			{
				vehicle.setSelected(false);
			}
		}

		((VehicleSelectionView) v).setSelected(isSelected);
		
		if(isSelected)
		{
			GlobalState.VehicleID = ((VehicleSelectionView) v).VehicleID;
		}
		else
		{
			GlobalState.VehicleID = "";
		}
		
		setNextButtonEnabled(isSelected);
	}
	
	private void setNextButtonEnabled(boolean isEnabled)
	{
		// Next pulses while it is usable; clearAnimation stops the pulse when it is disabled.
		if(isEnabled)
		{
			NextButton.setEnabled(true);
			AnimationHelper.pulse(activity, NextButton);
		}
		else
		{
			NextButton.setEnabled(false);
			NextButton.clearAnimation();
		}
	}
	
	private void nextScreen()
	{

	}
	
	private void enableScreen()
	{
		ContentScrollView.setVisibility(View.VISIBLE);
		AnimationHelper.fadefast(activity, ContentScrollView);
	}
	  
  	//---Listeners---//
    class VehicleSelectionClick implements View.OnClickListener
    {
		@Override
		public void onClick(View v)
		{
			selectVehicle(v);
		}
    }
    
    class VehicleAddNewClick implements View.OnClickListener
    {
		@Override
		public void onClick(View v)
		{
			VehicleCreateDialog vehicleDialog = new VehicleCreateDialog(activity);
			vehicleDialog.setOnDismissedListener(new VehicleCreateDialog.OnDismissedListener() {

				@Override
				public void onDismissed(String vehicleID)
				{

					// Reloads the list with the ID the dialog reports, so that row comes back
					// selected and in view.
					loadVehicles(vehicleID);
				}
			});
			vehicleDialog.show();


		}
    }
    
    class ObjectClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v) 
        {
        	if (v == BackButton)
            {
            	Utilities.goBack(activity);
            }
            else if(v == NextButton && !GlobalState.VehicleID.equals(""))
            {
            	// Reached only with a vehicle selected. The weather screen comes first only when
            	// there is at least one upsell.
            	if(GlobalState.weather.getUpsells() != null && GlobalState.weather.getUpsells().size() > 0)
            	{
            		startActivity(new Intent(activity, WeatherActivity.class));
            	}
            	else
            	{
            		startActivity(new Intent(activity, ServiceSelectionActivity.class));
            	}
            }
        }
    }
}
