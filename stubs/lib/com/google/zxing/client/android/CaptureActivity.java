/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity, the camera QR-code scanner of
 * the ZXing Barcode Scanner client. A camera scanner is a device, so this activity shows nothing:
 * it returns the text given in its EXTRA_SCAN_TEXT extra (set by a test or tool) as SCAN_RESULT,
 * or RESULT_CANCELED when there is none.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** The text the stand-in reports as scanned. */
    public static final String EXTRA_SCAN_TEXT = "SCAN_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
