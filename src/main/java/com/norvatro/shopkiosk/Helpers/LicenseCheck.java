/*
 * Checks in the background whether this kiosk's license is still valid; if the service says it is
 * not, it shows an OK alert whose dismissal ends the app process. The request carries the shop
 * phone, the device MAC address and Constants.CURRENT_VERSION. Only the exact reply False marks
 * the license invalid; a missing phone, any other reply or any error leaves it valid.
 */
package com.norvatro.shopkiosk.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.norvatro.shopkiosk.Dialogs.CustomAlertDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LicenseCheck {
    Context context = null;
    String ShopPhone = "";
    /**
     * Starts true and is only ever set to false, so a skipped or failed check counts as valid and
     * an instance never turns back to valid.
     */
    Boolean IsLicenseValid = true;

    public LicenseCheck(Context c) {
        context = c;
    }

    public void PerformCheck() {
        PerformCheckTask t = new PerformCheckTask();
        // The task does not read these two empty parameters.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "");
    }

    private class PerformCheckTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Get phone number of shop
                ShopPhone = Utilities.getShopPhone(context);

                // Build the URL with all necessary data included
                if (!ShopPhone.equals("")) {
                    // Put together our web API URL
                    final String url = String.format("https://www.kiosklicense.example/bot/web/app/kioskcheck.asp?shopphone=%1$s&id=%2$s&version=%3$s", ShopPhone, Utilities.GetMacAddress(context, true), String.valueOf(Constants.CURRENT_VERSION));

                    // Perform the call
                    final HttpClient client = new DefaultHttpClient();
                    final HttpGet request = new HttpGet(url);
                    final HttpResponse response = client.execute(request);

                    final InputStream in = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response_outer = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so a reply spread over several lines is compared
                    // as one string, after trimming surrounding whitespace.
                    while ((line = reader.readLine()) != null)
                        response_outer.append(line);

                    in.close();

                    // Determine if license still valid
                    if (response_outer.toString().trim().equals("False"))
                        IsLicenseValid = false;
                }
            } catch (Exception e) {
                //Do nothing...
            }

            return IsLicenseValid;
        }

        /**
         * Reads the field rather than the result parameter; doInBackground returns that same
         * field, so both hold the same value.
         */
        protected void onPostExecute(Boolean result) {
            if(!IsLicenseValid) {
               CustomAlertDialog dialog = new CustomAlertDialog(context, CustomAlertDialog.AlertType.OK);
               dialog.setOnDismissedListener(new CustomAlertDialog.OnDismissedListener() {
                   @Override
                   public void onDismissed(CustomAlertDialog.AlertResult dialogResult, String input) {
                       // Kill the app if key not found
                       android.os.Process.killProcess(android.os.Process.myPid());
                       // If killProcess returns, System.exit(1) stops the VM with a nonzero
                       // status.
                       System.exit(1);
                   }
               });

               dialog.show("License not found...\nPlease notify your service advisor.");
            }
        }
    }
}
