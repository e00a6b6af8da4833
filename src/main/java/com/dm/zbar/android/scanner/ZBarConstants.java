/*
 * String keys and one request code shared for scan modes, scan results, result types and error
 * details.
 */
package com.dm.zbar.android.scanner;

public interface ZBarConstants {

    String SCAN_MODES = "SCAN_MODES";
    int ZBAR_SCANNER_REQUEST = 0;

    String SCAN_RESULT = "SCAN_RESULT";
    String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    String ERROR_INFO = "ERROR_INFO";
}
