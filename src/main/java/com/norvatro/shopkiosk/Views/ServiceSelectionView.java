/*
 * Shows one selectable service as a row with a title, a details line and a check icon, inflated
 * from its own layout into this LinearLayout. The isSelected field holds the checked state.
 * toggleSelected flips it and applies the change through setSelected, which recolors both texts
 * and swaps the check image. getSelected reads the flag back, so the flag and the styling change
 * together.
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

import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

public class ServiceSelectionView extends LinearLayout {

    // Utilities
    private Context context;    // Store context

    // Component
    private View view;
    private boolean isSelected = false;

    // UI Elements
    private RelativeLayout ParentRelativeLayout;
    private TextView TitleTextView, DetailsTextView;
    private ImageView CheckImageView;

    // Constructor
    public ServiceSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's views as children, which is
        // why the findViewById calls below can find them; those lookups must run after this line.
        view = LayoutInflater.from(context).inflate(R.layout.view_service_selection, this);
        Utilities.applyFonts(context, view);
        this.context = context;

        // Initialize Elements
        this.ParentRelativeLayout = findViewById(R.id.ParentRelativeLayout);
        this.TitleTextView = findViewById(R.id.TitleTextView);
        this.DetailsTextView = findViewById(R.id.DetailsTextView);
        this.CheckImageView = findViewById(R.id.CheckImageView);
    }

    // Set Title
    public void setTitle(String title) {
        this.TitleTextView.setText(title);
    }

    // Get Title
    public String getTitle() {return this.TitleTextView.getText().toString();}

    // Set Details
    public void setDetails(String details) {
        this.DetailsTextView.setText(details);
    }

    // Set As Add New
    public void setAsAddNew() {
        // Puts the add-new drawable at the start of the title; passing 0 for the other three sides
        // leaves them without a drawable.
        this.TitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addnew, 0, 0, 0);
    }

    // Toggle Selected
    public boolean toggleSelected() {
        // Computes the flipped state and applies it through setSelected so the colors and icon
        // match the flag; from the unselected default the first call returns true.
        boolean value = !isSelected;
        setSelected(value);
        return value;
    }

    // Set Selected
    @Override
    public void setSelected(boolean value) {
        // Overrides the View selected state without calling super, so only isSelected and the
        // styling below change, not the framework's own selected flag.
        isSelected = value;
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
