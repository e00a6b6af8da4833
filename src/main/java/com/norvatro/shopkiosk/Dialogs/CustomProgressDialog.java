/*
 * Wraps a non-cancelable dialog with a message and a progress bar that the caller updates and then
 * closes.
 */
package com.norvatro.shopkiosk.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

public class CustomProgressDialog {

    //private objects

    private Context context;

    //variables

    ProgressBar ValueProgressBar;
    TextView MessageTextView;
    private Dialog dialog;

    //functions

    public CustomProgressDialog(Context c) {
        context = c;
    }

    public void show(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = View.inflate(context, R.layout.dialog_progress, null);
        Utilities.applyFonts(context, view);
        builder.setView(view);

        MessageTextView = (TextView) view.findViewById(R.id.MessageTextView);
        ValueProgressBar = (ProgressBar) view.findViewById(R.id.ValueProgressBar);

        MessageTextView.setText(message);

        // Each show replaces the stored dialog, so dismiss closes only the most recent one.
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Needs show first, because before it ValueProgressBar is null and this call throws
     * NullPointerException.
     */
    public void setProgress(int value) {
        ValueProgressBar.setProgress(value);
    }

    public void dismiss() {
        // The null check makes dismiss a no-op when show was never called.
        if(dialog != null) dialog.dismiss();
    }
}
