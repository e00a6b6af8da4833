/*
 * Walks a kiosk user through picking a vehicle year, then make, then model from database lookups,
 * and inserts the chosen vehicle for the current customer. show() builds the dialog and points the
 * three text fields at selectVehicleConfig. That method queries the options for one level, lists
 * them in a CustomListDialog and, on a pick, stores the row's key, shows its label and clears or
 * hides the later levels. YesLinearLayout becomes visible only after a model is picked. The Yes
 * button inserts the three keys with GlobalState.CustID and passes the returned VehicleID to the
 * OnDismissedListener.
 */
package com.norvatro.shopkiosk.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvatro.shopkiosk.Helpers.AnimationHelper;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.LoggingHelper;
import com.norvatro.shopkiosk.Helpers.SQLHelper;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.Objects.KeyValue;
import com.norvatro.shopkiosk.R;

import java.util.ArrayList;

import net.casper.data.model.CDataRowSet;
import net.casper.data.model.CRowMetaData;

public class VehicleCreateDialog {
    /**
     * Which level a lookup is for; each level's query needs the keys picked for the levels before
     * it.
     */
    private enum VehicleConfigType {YEAR,MAKE,MODEL}
    private Context context;
    private LinearLayout ParentLinearLayout;
    private LinearLayout YesNoLinearLayout;
    private LinearLayout YesLinearLayout;
    private LinearLayout YearLinearLayout;
    private LinearLayout MakeLinearLayout;
    private LinearLayout ModelLinearLayout;

    private EditText YearEditText;
    private EditText MakeEditText;
    private EditText ModelEditText;

    /**
     * These hold the keys from the first result column of the picked rows, not the displayed
     * labels. An empty string means nothing has been picked yet, and it stops the queries for
     * later levels.
     */
    private String vehicleYear = "";
    private String vehicleMake = "";
    private String vehicleModel = "";

    /**
     * Called with the new VehicleID, or with null if the insert returned no row or reading it
     * failed; the No button never calls it.
     */
    private OnDismissedListener listener;

    public enum AlertResult {OK, CANCEL}

    public VehicleCreateDialog(Context c) {
        context = c;
    }

    public void show() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = View.inflate(context, R.layout.dialog_vehicle_create, null);
        Utilities.applyFonts(context, view);

        builder.setView(view);

        ParentLinearLayout = (LinearLayout) view.findViewById(R.id.ParentLinearLayout);
        YesNoLinearLayout = (LinearLayout) view.findViewById(R.id.YesNoLinearLayout);
        YesLinearLayout = (LinearLayout) view.findViewById(R.id.YesLinearLayout);
        YearLinearLayout = (LinearLayout) view.findViewById(R.id.YearLinearLayout);
        MakeLinearLayout = (LinearLayout) view.findViewById(R.id.MakeLinearLayout);
        ModelLinearLayout = (LinearLayout) view.findViewById(R.id.ModelLinearLayout);

        YearEditText = (EditText) view.findViewById(R.id.YearEditText);
        MakeEditText = (EditText) view.findViewById(R.id.MakeEditText);
        ModelEditText = (EditText) view.findViewById(R.id.ModelEditText);
        // All three fields use ObjectClick, which picks the level by comparing the clicked view
        // with these fields, so the fields must be assigned before any click.
        YearEditText.setOnClickListener(new ObjectClick());
        MakeEditText.setOnClickListener(new ObjectClick());
        ModelEditText.setOnClickListener(new ObjectClick());

        // Stays hidden until the MODEL case in selectVehicleConfig makes it visible.
        YesLinearLayout.setVisibility(View.GONE);

        final Dialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button NoButton = (Button) view.findViewById(R.id.NoButton);
        NoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button YesButton = (Button) view.findViewById(R.id.YesButton);
        YesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty keys become the text NULL before they are formatted into the insert
                // statement, so a model that was never picked goes into the SQL as NULL.
                if(vehicleYear.equals(""))
                    vehicleYear = "NULL";

                if(vehicleMake.equals(""))
                    vehicleMake = "NULL";

                if(vehicleModel.equals(""))
                    vehicleModel = "NULL";

                SQLHelper sql = new SQLHelper(context);
                sql.setQueryCompleteListener(new SQLHelper.OnQueryCompleteListener() {
                    @Override
                    public void onQueryComplete(CDataRowSet results) {
                        // Stays null unless the first row has a VehicleID column; exceptions while
                        // reading it are swallowed and leave it null.
                        String vehicleID = null;

                        //Should return only one row
                        if (results != null) {
                            try {
                                if(results.next())
                                    vehicleID = results.getString("VehicleID");
                            }
                            catch (Exception ex) {
                            }
                        }

                        LoggingHelper.log(context, LoggingHelper.MOBILE_ACTION_NEW_VEHICLE);

                        // The listener gets the ID before this callback dismisses the dialog.
                        if(listener != null)
                            listener.onDismissed(vehicleID);

                        dialog.dismiss();
                    }
                });

                // The insert string resource takes four arguments in this order: customer ID, year
                // key, make key, model key.
                sql.fill(String.format(context.getResources().getString(R.string.sql_insert_vehicle),GlobalState.CustID,vehicleYear,vehicleMake,vehicleModel));
                // The dialog is dismissed right after fill is called rather than in the completion
                // callback, which dismisses it again.
                dialog.dismiss();
            }
        });

        // Not cancelable, so back presses and outside taps do not close it; only the buttons or
        // code can.
        dialog.setCancelable(false);
        dialog.show();
        AnimationHelper.fade(context, view);
    }

    /**
     * Loads the choices for one level and shows them for picking. All three fields are disabled
     * before the lookup so they take no clicks, and the completion callback enables them again.
     */
    private void selectVehicleConfig(final VehicleConfigType vehicleConfigType) {
        YearEditText.setEnabled(false);
        MakeEditText.setEnabled(false);
        ModelEditText.setEnabled(false);

        SQLHelper sql = new SQLHelper(context);
        sql.setQueryCompleteListener(new SQLHelper.OnQueryCompleteListener() {
            @Override
            public void onQueryComplete(CDataRowSet results) {
                final ArrayList<KeyValue> selectionList = new ArrayList<>();

                if (results != null) {
                    try {
                        CRowMetaData meta = results.getMetaDefinition();
                        while (results.next()) {
                            // Each row becomes a KeyValue from its first two columns by position,
                            // whatever their names. For example, a row (7, 2015) gives key 7,
                            // which is stored as the pick, and value 2015, which is shown in the
                            // field. An exception stops reading but keeps the rows added so far.
                            selectionList.add(new KeyValue(results.getString(meta.getColumnName(1)), results.getString(meta.getColumnName(2))));
                        }
                    }
                    catch (Exception ex) {
                    }
                }

                YearEditText.setEnabled(true);
                MakeEditText.setEnabled(true);
                ModelEditText.setEnabled(true);

                // With no rows, no list is shown and the current pick stays as it was.
                if(selectionList.size() > 0) {
                    CustomListDialog listDialog = new CustomListDialog(context);
                    listDialog.setOnSelectedListener(new CustomListDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(int index) {
                            switch (vehicleConfigType) {
                                case YEAR:
                                    // A new year makes make and model stale: both keys and texts
                                    // are cleared, the make row is shown (zoomed only when it was
                                    // not yet visible), and the model and save rows are hidden.
                                    vehicleYear = selectionList.get(index).key;
                                    YearEditText.setText(selectionList.get(index).value);

                                    vehicleMake = "";
                                    vehicleModel = "";
                                    MakeEditText.setText("");
                                    ModelEditText.setText("");

                                    if (MakeLinearLayout.getVisibility() != View.VISIBLE) {
                                        AnimationHelper.zoom(context, MakeLinearLayout);
                                        MakeLinearLayout.setVisibility(View.VISIBLE);
                                    }

                                    ModelLinearLayout.setVisibility(View.GONE);
                                    YesLinearLayout.setVisibility(View.GONE);
                                    break;
                                case MAKE:
                                    // A new make clears only the model, shows the model row and
                                    // hides the save row again.
                                    vehicleMake = selectionList.get(index).key;
                                    MakeEditText.setText(selectionList.get(index).value);

                                    vehicleModel = "";
                                    ModelEditText.setText("");

                                    if (ModelLinearLayout.getVisibility() != View.VISIBLE) {
                                        AnimationHelper.zoom(context, ModelLinearLayout);
                                        ModelLinearLayout.setVisibility(View.VISIBLE);
                                    }

                                    YesLinearLayout.setVisibility(View.GONE);
                                    break;
                                case MODEL:
                                    // Picking a model completes the choice and reveals the save
                                    // row.
                                    vehicleModel = selectionList.get(index).key;
                                    ModelEditText.setText(selectionList.get(index).value);

                                    if (YesLinearLayout.getVisibility() != View.VISIBLE) {
                                        AnimationHelper.zoom(context, YesLinearLayout);
                                        YesLinearLayout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    listDialog.show(selectionList);
                }
            }
        });

        // An empty query means a needed key is missing, and then no lookup runs: MAKE needs a
        // year, and MODEL needs a year and a make. The format arguments are the stored keys, not
        // the shown labels.
        String query = "";
        switch (vehicleConfigType) {
            case YEAR:
                query = context.getString(R.string.sql_select_vehicle_years);
                break;
            case MAKE:
                if(!vehicleYear.equals(""))
                    query = String.format(context.getString(R.string.sql_select_vehicle_makes),vehicleYear);
                break;
            case MODEL:
                if(!vehicleYear.equals("") && !vehicleMake.equals(""))
                    query = String.format(context.getString(R.string.sql_select_vehicle_models),vehicleYear,vehicleMake);
                break;
            default:
                break;
        }

        if(!query.equals(""))
            sql.fill(query);
    }

    public interface OnDismissedListener {
        void onDismissed(String VehicleID);
    }

    private void SetResult(String vehicleID) {
        if(listener != null)
            listener.onDismissed(vehicleID);
    }

    public void setOnDismissedListener(OnDismissedListener l) {
        listener = l;
    }

    /**
     * Sends clicks on the three fields to the matching level by identity comparison; clicks on any
     * other view do nothing.
     */
    class ObjectClick implements View.OnClickListener {
        public void onClick(View v) {
            if(v == YearEditText)
                selectVehicleConfig(VehicleConfigType.YEAR);

            else if(v == MakeEditText)
                selectVehicleConfig(VehicleConfigType.MAKE);

            else if(v == ModelEditText)
                selectVehicleConfig(VehicleConfigType.MODEL);
        }
    }
}
