/*
 * Shows one vehicle as a selectable row: a title built from year, make and model, a details line
 * built from license, VIN and unit number, a vehicle image and a check icon. setDetails passes
 * each labeled value through buildDetails, which skips empty values and adds a bullet separator
 * only between the parts that are present. setImage loads a remote image when an image id is
 * given. Otherwise it loads a bundled default chosen by keywords in the body text. Selection uses
 * the isSelected flag: toggleSelected flips it through setSelected, which styles the texts and the
 * check icon.
 */
package com.norvatro.shopkiosk.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.ImageHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

public class VehicleSelectionView extends LinearLayout {

    // Utilities
    private Context context;    // Store context

    // Variables
    public String VehicleID = "";           // Vehicle ID
    private String VehicleBody = "";        // Vehicle Body

    // Component
    private View view;
    private boolean isSelected = false;

    // UI Elements
    private RelativeLayout ParentRelativeLayout;
    private TextView TitleTextView, DetailsTextView;
    private ImageView CheckImageView, VehicleImageView;

    // Constructor
    public VehicleSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.view_vehicle_selection, this);
        Utilities.applyFonts(context, view);
        this.context = context;

        // Initialize Elements
        this.ParentRelativeLayout = findViewById(R.id.ParentRelativeLayout);
        this.TitleTextView = findViewById(R.id.TitleTextView);
        this.DetailsTextView = findViewById(R.id.DetailsTextView);
        this.CheckImageView = findViewById(R.id.CheckImageView);
        this.VehicleImageView = findViewById(R.id.VehicleImageView);

    }

    // Set Title
    public void setYMM(String ymm) {
        this.TitleTextView.setText(ymm);
    }

    // Set Title
    public void setYMM(String year, String make, String model) {
        // Joins the parts with single spaces, so ("2015", "A", "B") gives "2015 A B"; an empty
        // part leaves a doubled space, and a null part shows as the text null.
        this.TitleTextView.setText(year + " " + make + " " + model);
    }

    // Set Details
    public void setDetails(String vin, String license, String unit) {
        // The order of the calls below fixes the display order: License first, then VIN, then Unit
        // #, whatever the parameter order.
        String details = "";

        // Build License Detail
        details = buildDetails(details, "License", license);

        // Build VIN Detail
        details = buildDetails(details, "VIN", vin);

        // Build Unit Detail
        details = buildDetails(details, "Unit #", unit);

        this.DetailsTextView.setText(details);
    }

    // Set Details
    public void setDetails(String details) {this.DetailsTextView.setText(details);}

    // Build Details
    private String buildDetails(String details, String label, String value) {
        // Empty values are skipped entirely; value must not be null because equals is called on
        // it. Example: starting from "" with license "ABC", VIN "" and unit "7" gives "License:
        // ABC", the VIN is skipped, then "License: ABC • Unit #: 7".
        if (!value.equals("")) {
            if (!details.equals("")) {
                details += " \u2022 ";
            }
            details += label + ": " + value;
        }
        return details;
    }

    // Set Image
    public void setImage(String imageUnique, String body) {
        // imageUnique must not be null. A non-empty id is upper-cased and put into the %1$s slot,
        // so "ab12" becomes a path ending in "AB12.png".
        if (!imageUnique.equals("")) {
            // Load Image from Cloud
            String VEHICLE_IMAGE_LOCATION_URL = "http://download.kiosk-vendor.example/images/%1$s.png";
            ImageHelper.loadImage(String.format(VEHICLE_IMAGE_LOCATION_URL, imageUnique.toUpperCase()), this.VehicleImageView);
        } else {
            // Load Default Image
            if (body.toLowerCase().contains("utility")) {
                ImageHelper.loadImage("drawable://2131099725", this.VehicleImageView);
            } else if (body.toLowerCase().contains("pickup") || body.toLowerCase().contains("cab")) {
                ImageHelper.loadImage("drawable://2131099726", this.VehicleImageView);
            } else if (body.toLowerCase().contains("cycle") || body.toLowerCase().contains("moped")) {
                ImageHelper.loadImage("drawable://2131099724", this.VehicleImageView);
            } else if (body.toLowerCase().contains("van")){
                ImageHelper.loadImage("drawable://2131099727", this.VehicleImageView);
            } else {
                // Any body that matches none of the keywords, including an empty one, gets this
                // fallback image.
                ImageHelper.loadImage("drawable://2131099723", this.VehicleImageView);
            }
        }
    }

    // Set As Add New
    public void setAsAddNew() {
        // INVISIBLE hides the check icon but keeps its space in the layout; setSelected later
        // changes only the icon's image, not this visibility.
        this.TitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addnew, 0, 0, 0);
        this.CheckImageView.setVisibility(View.INVISIBLE);
    }

    // Toggle Selected
    public boolean toggleSelected() {
        // Set Opposite
        boolean value = !isSelected;
        // Goes through setSelected so the flag, the text colors and the check image change
        // together; the return value is the new state.
        setSelected(value);
        return value;
    }

    // Set Selected
    @Override
    public void setSelected(boolean value) {
        // Set Value
        isSelected = value;
        // Apply UI Style
        if (isSelected) {
            this.TitleTextView.setTextColor(getResources().getColor(R.color.kiosk_green));
            this.DetailsTextView.setTextColor(getResources().getColor(R.color.kiosk_green));
            this.CheckImageView.setImageResource(R.drawable.check);
        } else {
            this.TitleTextView.setTextColor(getResources().getColor(R.color.dark_grey));
            this.DetailsTextView.setTextColor(getResources().getColor(R.color.dark_grey));
            this.view.setVisibility(View.VISIBLE);
            this.CheckImageView.setImageResource(R.drawable.uncheck);
        }
    }

    // Get Selected
    public boolean getSelected() {return isSelected; }

}
