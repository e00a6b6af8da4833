/*
 * Displays a service line with a title, details and a check icon, inflated from its own layout
 * into this LinearLayout. It keeps no selected state: setSelected is overridden to do nothing. The
 * check icon is handed to AnimationHelper.zoom together with a delay the caller supplies.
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

import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

public class ServiceSummaryView extends LinearLayout {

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
    public ServiceSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's views as children, so the
        // findViewById lookups below must come after it.
        view = LayoutInflater.from(context).inflate(R.layout.view_service_summary, this);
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

    // Set Selected (no effect on a summary)
    @Override
    public void setSelected(boolean value) {}

    // Set Check Delay
    public void setCheckDelay(int delay) {
        // The stored context is used here; the delay is passed unchanged to AnimationHelper.zoom
        // for the check icon.
        AnimationHelper.zoom(context, this.CheckImageView, delay);
    }

}
