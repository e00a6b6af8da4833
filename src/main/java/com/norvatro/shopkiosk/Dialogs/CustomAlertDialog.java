/*
 * Shows a modal dialog whose button set depends on the AlertType given to the constructor, and
 * reports the outcome through one OnDismissedListener. show inflates the layout and sets the
 * visibility of the Yes/No row, the OK row and the input field. It then displays a non-cancelable
 * dialog whose buttons notify the listener and dismiss it. A listener registered after show still
 * receives the result, because it is read when a button is pressed.
 */
package com.norvatro.shopkiosk.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

public class CustomAlertDialog {

    //enums

    public enum AlertType {
        YES_NO,
        OK,
        INPUT,
        LOADING
    }

    public enum AlertResult {
        YES,
        NO,
        OK
    }

    //interfaces

    public interface OnDismissedListener {
        /**
         * input carries the typed text only for OK; YES and NO always pass an empty string.
         */
        public void onDismissed(AlertResult result, String input);
    }

    //private objects

    private Context context;
    private AlertType type;
    private OnDismissedListener listener;

    //functions

    public CustomAlertDialog(Context c, AlertType t) {
        context = c;
        type = t;
    }

    /**
     * Each call builds and shows a new dialog. No field keeps it, so it closes only through its
     * own buttons.
     */
    public void show(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = View.inflate(context, R.layout.dialog_alert, null);
        Utilities.applyFonts(context, view);

        builder.setView(view);

        final LinearLayout ParentLinearLayout, YesNoLinearLayout, OKLinearLayout;

        ParentLinearLayout = (LinearLayout) view.findViewById(R.id.ParentLinearLayout);
        YesNoLinearLayout = (LinearLayout) view.findViewById(R.id.YesNoLinearLayout);
        OKLinearLayout = (LinearLayout) view.findViewById(R.id.OKLinearLayout);

        final Button YesButton, NoButton, OKButton;

        YesButton = (Button) view.findViewById(R.id.YesButton);
        NoButton = (Button) view.findViewById(R.id.NoButton);
        OKButton = (Button) view.findViewById(R.id.OKButton);

        final TextView MessageTextView;

        MessageTextView = (TextView) view.findViewById(R.id.MessageTextView);

        final EditText InputEditText;
        InputEditText = (EditText) view.findViewById(R.id.InputEditText);

        MessageTextView.setText(message);

        switch(type) {
            case YES_NO : {
                InputEditText.setVisibility(View.GONE);
                OKLinearLayout.setVisibility(View.GONE);
                YesNoLinearLayout.setVisibility(View.VISIBLE);
                break;
            }
            case OK : {
                InputEditText.setVisibility(View.GONE);
                YesNoLinearLayout.setVisibility(View.GONE);
                OKLinearLayout.setVisibility(View.VISIBLE);
                break;
            }
            case INPUT : {
                YesNoLinearLayout.setVisibility(View.GONE);
                InputEditText.setVisibility(View.VISIBLE);
                OKLinearLayout.setVisibility(View.VISIBLE);
                break;
            }
            // LOADING changes no visibility, leaving the rows as the layout defines them.
            case LOADING : {
                break;
            }
        }

        final Dialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own background form the
        // visible dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps are ignored, so a button press is the only way to close
        // it.
        dialog.setCancelable(false);
        dialog.show();

        YesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomAlertDialog.this.SetResult(AlertResult.YES, "");
                dialog.dismiss();
            }
        });

        NoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomAlertDialog.this.SetResult(AlertResult.NO, "");
                dialog.dismiss();
            }
        });

        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the keyboard is best effort. Any exception is swallowed so the result is
                // still reported and the dialog dismissed.
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(InputEditText.getWindowToken(),0);
                }
                catch (Exception ex) {
                }
                // The field is read on every OK press, so in OK mode, where it is hidden, the
                // reported text is whatever that field holds.
                CustomAlertDialog.this.SetResult(AlertResult.OK, InputEditText.getText().toString());
                dialog.dismiss();
            }
        });

        AnimationHelper.fade(context, view);
    }

    /**
     * With no listener set the result is dropped, but the pressed button still dismisses the
     * dialog.
     */
    private void SetResult(AlertResult result, String input) { if(listener != null) listener.onDismissed(result, input); }

    public void setOnDismissedListener(OnDismissedListener l) { this.listener = l; }
}
