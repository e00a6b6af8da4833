/*
 * Edits the kiosk's logo path, server IP address, port and PIN, held in GlobalState.settings.
 * onCreate loads the fields from those settings, and they are written back only when Save is
 * pressed, after which the app restarts. The logo can be picked from images in the public
 * Downloads folder. IP and port can be filled by scanning a barcode with ZBarScannerActivity,
 * whose text is read as JSON.
 */
package com.norvatro.shopkiosk.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatro.shopkiosk.Dialogs.CustomAlertDialog;
import com.norvatro.shopkiosk.Dialogs.CustomListDialog;
import com.norvatro.shopkiosk.Helpers.Constants;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.Objects.KeyValue;
import com.norvatro.shopkiosk.R;
import com.dm.zbar.android.scanner.ZBarConstants;
import com.dm.zbar.android.scanner.ZBarScannerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SettingsActivity extends ActionBarActivity {

    private Activity activity;

    private Button SaveButton;
    private Button LogoButton;
    private Button ExitButton;
    private Button ScanButton;


    private EditText LogoEditText;
    private EditText IPAddressEditText;
    private EditText PortEditText;
    private EditText PinEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Utilities.applyFonts(this,findViewById(android.R.id.content));
        activity = this;


        SaveButton = (Button) findViewById(R.id.SaveButton);
        LogoButton = (Button) findViewById(R.id.LogoButton);
        ExitButton = (Button) findViewById(R.id.ExitButton);
        ScanButton = (Button) findViewById(R.id.ScanButton);

        LogoEditText = (EditText)findViewById(R.id.LogoEditText);
        IPAddressEditText = (EditText)findViewById(R.id.IPAddressEditText);
        PortEditText = (EditText)findViewById(R.id.PortEditText);
        PinEditText = (EditText)findViewById(R.id.PinEditText);

        SaveButton.setOnClickListener(new ObjectClick());
        LogoButton.setOnClickListener(new ObjectClick());
        ExitButton.setOnClickListener(new ObjectClick());
        ScanButton.setOnClickListener(new ObjectClick());

        TextView VersionTextView = (TextView)findViewById(R.id.VersionTextView);
        VersionTextView.setText("v." + Constants.CURRENT_VERSION);

        loadSettings();

    }

    @Override
    public void onBackPressed(){
        // disable the back button
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadSettings(){
        LogoEditText.setText(GlobalState.settings.getLogo());
        IPAddressEditText.setText(GlobalState.settings.getIPAddress());
        PortEditText.setText(GlobalState.settings.getPort());
        PinEditText.setText(GlobalState.settings.getPin());
    }

    /**
     * Copies the four field texts back into GlobalState.settings as strings; edits, scanned values
     * included, reach the settings only through this method.
     */
    private void saveSettings(){
        GlobalState.settings.setLogo(LogoEditText.getText().toString());
        GlobalState.settings.setIPAddress(IPAddressEditText.getText().toString());
        GlobalState.settings.setPort(PortEditText.getText().toString());
        GlobalState.settings.setPin(PinEditText.getText().toString());
    }

    private void getDownloads(){

        final ArrayList<KeyValue> fileList = new ArrayList<>();

        // File.list returns null when the directory cannot be read or does not exist, which leads
        // to the no-images alert.
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String[] list = downloadsDirectory.list();
        if(list != null){
            for(String file : list){

                // The case-insensitive check looks for the extension anywhere in the name, so
                // "Logo.PNG" is listed along with any name containing ".jpg", ".gif" or ".png".
                if(file.toLowerCase().contains(".jpg") || file.toLowerCase().contains(".gif") || file.toLowerCase().contains(".png")){
                    // The file name serves as both key and value; the value is what builds the
                    // path on selection.
                    fileList.add(new KeyValue(file,file));
                }

            }
        }

        if(fileList.size()>0){

            CustomListDialog listDialog = new CustomListDialog(activity);
            listDialog.setOnSelectedListener(new CustomListDialog.OnSelectedListener() {
                @Override
                public void onSelected(int position) {
                    // Rebuilds the absolute path from the Downloads directory and the chosen name;
                    // only the field changes until Save is pressed.
                    String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileList.get(position).value;
                    LogoEditText.setText(fullPath);
                }
            });
            listDialog.show(fileList);

        }else{
            CustomAlertDialog alertDialog = new CustomAlertDialog(activity, CustomAlertDialog.AlertType.OK);
            alertDialog.show("There are no images in your downloads folder.");
        }

    }

    class ObjectClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            if(v == SaveButton){

                // The fields are written to GlobalState.settings before restartApp is called.
                saveSettings();
                Utilities.hideKeyboard(activity);
                Utilities.restartApp(activity);

            }else if(v == LogoButton){

                getDownloads();

            }else if(v == ExitButton){

                Utilities.resetLauncher(activity);

            }else if(v == ScanButton){

                scanSettings();

            }
        }
    }

    private void scanSettings() {

        Intent intentScan = new Intent(activity, ZBarScannerActivity.class);
        // The scanner's result comes back in onActivityResult under ZBAR_SCANNER_REQUEST.
        startActivityForResult(intentScan, ZBarConstants.ZBAR_SCANNER_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ZBarConstants.ZBAR_SCANNER_REQUEST:
                    String SettingsData = data.getStringExtra(ZBarConstants.SCAN_RESULT);

                    try {

                        // Scanned text must be a JSON object, and only the keys "IP" and "Port"
                        // are used, so {"Port":8080,"Name":"x"} sets the port field to "8080" and
                        // ignores Name. Text that is not valid JSON goes to the catch and its
                        // error toast.
                        JSONObject json = new JSONObject(SettingsData);

                        Iterator<String> keys = json.keys();
                        while( keys.hasNext() ) {
                            String SettingKey = keys.next();
                            if(SettingKey.equals("IP")){
                                IPAddressEditText.setText(json.getString(SettingKey));
                            }else if(SettingKey.equals("Port")){
                                PortEditText.setText(json.getString(SettingKey));
                            }
                        }

                        // Only the text fields change here; they reach the settings when Save is
                        // pressed.
                        Toast.makeText(activity,"Your settings were added successfully.",Toast.LENGTH_SHORT).show();

                        // toggle wifi off and on to refresh the connection
                        WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        Toast.makeText(activity,"Refreshing wifi...",Toast.LENGTH_SHORT).show();
                        // Wifi is turned off and then on again; a failure in either call is
                        // ignored, and the final toast is still shown.
                        try {
                            wifiManager.setWifiEnabled(false);
                            wifiManager.setWifiEnabled(true);
                        }catch(Exception ignored){}
                        Toast.makeText(activity,"Wifi was refreshed.",Toast.LENGTH_SHORT).show();

                    } catch (Exception ex) {
                        Toast.makeText(activity, "There was a problem getting the settings data.", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

}
