/*
 * Holds fixed app-wide values: the build version number sent by LicenseCheck, URL templates to
 * fill with String.format, and the default disclaimer text and PIN.
 */
package com.norvatro.shopkiosk.Helpers;

public class Constants {
    public static final int CURRENT_VERSION = 46;

    /**
     * %1$s becomes the file name placed before .png.
     */
    public static final String URL_GET_IMAGE = "http://download.kioskvendor.example/images/%1$s.png";

    public static final String URL_UPDATE_VERSION_CHECK = "http://download.kioskvendor.example/updates/welcomestation-mitchell.txt";
    public static final String URL_UPDATE_DOWNLOAD = "http://download.kioskvendor.example/updates/welcomestation-mitchell.apk";

    /**
     * Takes two format arguments, the phone first and the input second. Both go straight into the
     * query string, so values with spaces or & need encoding such as HttpHelper.urlEncode.
     */
    public static final String URL_REVERSE_PHONE = "https://kioskvendor.example/api/api.aspx?request=reversephone&phone=%1$s&input=%2$s";

    public static final String DEFAULT_DISCLAIMER = "By entering my information and digitally signing on this kiosk, I hereby grant you and/or your employees permission to operate the vehicle I have described for the testing and/or inspection.  Express mechanic's lien is hereby acknowledged on above vehicle to secure the amount of repairs thereto.   I understand that no billable work will be performed until I am provided with an estimate that I authorize the work to be performed.";
    public static final String DEFAULT_PIN = "1019";
}
