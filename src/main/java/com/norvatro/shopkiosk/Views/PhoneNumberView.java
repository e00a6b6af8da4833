/*
 * A reusable phone number and extension field tied to a customer phone record. The caller sets the
 * record ids and the starting values. save then compares the current text with those values and
 * runs an insert, delete or update query asynchronously. The query depends on whether a phone id
 * exists and on whether both fields were cleared.
 */
package com.norvatro.shopkiosk.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.PhoneNumberTextWatcher;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.SQLHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.R;

public class PhoneNumberView extends LinearLayout {
    private Context context;
    private EditText PhoneEditText;
    private EditText PhoneExtEditText;
    private TextView PhoneTextView;

    private String CustID = "";
    private String PhoneID = "";
    private String PhoneDescID = "";
    /**
     * Baselines for change detection in save; set only by setPhoneNumber and setPhoneExt, so both
     * must be called before save.
     */
    private String OriginalPhoneNumber;
    private String OriginalPhoneExt;

    public PhoneNumberView(Context c, AttributeSet attrs) {
        super(c, attrs);

        // Inflates the layout straight into this LinearLayout, so the lookups below find its child
        // views.
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_phone_number, this);

        Utilities.applyFonts(c, v);

        context = c;

        PhoneEditText = (EditText) PhoneNumberView.this.findViewById(R.id.PhoneEditText);
        PhoneExtEditText = (EditText) PhoneNumberView.this.findViewById(R.id.PhoneExtEditText);
        PhoneTextView = (TextView) PhoneNumberView.this.findViewById(R.id.PhoneTextView);

        // Formats the number as it is typed; isValidPhoneNumber relies on the formatted length.
        PhoneEditText.addTextChangedListener(new PhoneNumberTextWatcher());
    }

    /**
     * An empty phone id makes save insert a new record rather than update or delete one.
     */
    public void setIDs(String custid, String phoneid, String phonedescid) {
        CustID = custid;
        PhoneID = phoneid;
        PhoneDescID = phonedescid;
    }

    public void setPhoneLabel(String text) {
        PhoneTextView.setText(text);
    }

    /**
     * Also records the baseline, so a value set here alone does not count as an edit.
     */
    public void setPhoneNumber(String text) {
        PhoneEditText.setText(text);
        OriginalPhoneNumber = text;
    }

    /**
     * Leaves the baseline alone, so save treats this value as a change and writes it.
     */
    public void setPhoneNumberFromDataEntry(String text) {
        PhoneEditText.setText(text);
    }

    public void setPhoneExt(String text) {
        PhoneExtEditText.setText(text);
        OriginalPhoneExt = text;
    }

    public String getPhoneNumber() {
        return PhoneEditText.getText().toString();
    }

    /**
     * Requires at least 12 characters of the text as shown in the field.
     */
    public boolean isValidPhoneNumber() {
        return !getPhoneNumber().equals("") && getPhoneNumber().length() >= 12;
    }

    /**
     * Does nothing when both fields still equal their baselines.
     */
    public void save() {
        String CurrentPhoneNumber = PhoneEditText.getText().toString();
        String CurrentPhoneExt = PhoneExtEditText.getText().toString();

        //Phone is being edited, need to update
        if (!OriginalPhoneNumber.equals(CurrentPhoneNumber) || !OriginalPhoneExt.equals(CurrentPhoneExt)) {
            String query = "";

            // With no phone id it inserts, even when both fields are empty.
            if (PhoneID.equals("")) {
                //need to insert
                query = context.getString(R.string.sql_insert_customer_phone);
                query = String.format(query, CustID, PhoneDescID, SQLHelper.param(CurrentPhoneNumber), SQLHelper.param(CurrentPhoneExt));
            } else {
                // An existing record is deleted only when both number and extension are cleared;
                // otherwise it is updated.
                if (CurrentPhoneExt.equals("") && CurrentPhoneNumber.equals("")) {
                    //need to delete
                    query = context.getString(R.string.sql_delete_customer_phone);
                    query = String.format(query, CustID, PhoneID);
                } else {
                    //need to update
                    query = context.getString(R.string.sql_update_customer_phone);
                    query = String.format(query, PhoneID, SQLHelper.param(CurrentPhoneNumber), SQLHelper.param(CurrentPhoneExt));
                }
            }

            //Once the query is built, execute query async
            if (!query.equals("")) {
                // The query runs without waiting, so save returns before the database write is
                // done.
                SQLConnection sql = new SQLConnection(context);
                sql.ExecuteAsync(query);
            }
        }
    }
}
