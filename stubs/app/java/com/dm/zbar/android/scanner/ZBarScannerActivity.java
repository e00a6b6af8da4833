package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the ZBar camera barcode scanner (the camera is a device). The text field stands for
 * what the camera reads; Scan returns it as SCAN_RESULT with RESULT_OK, Back returns RESULT_CANCELED.
 */
public class ZBarScannerActivity extends Activity {
    private EditText ScanEditText;
    private Button ScanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScanEditText = new EditText(this);
        ScanEditText.setHint("Scanned text");
        ScanButton = new Button(this);
        ScanButton.setText("Scan");
        ScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the ZBar activity, this puts no SCAN_RESULT_TYPE extra.
                setResult(RESULT_OK, new Intent().putExtra(ZBarConstants.SCAN_RESULT, ScanEditText.getText().toString()));
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ScanEditText);
        layout.addView(ScanButton);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
