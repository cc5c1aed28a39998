/*
 * Started for request code 10000, this activity at once returns RESULT_CANCELED with no data, so
 * callers always take their cancel path.
 */
package solvira.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Plain stand-in for the camera barcode scanner, which is a device and is not part of this
 * program. It scans nothing: it answers RESULT_CANCELED at once and finishes. A real scanner
 * answers RESULT_OK with the code in the extra "BarcodeValue".
 */
public class BarcodeCaptureView extends Activity {
    /**
     * context must be an Activity; its onActivityResult gets request 10000.
     */
    public static void startScan(Context context) {
        Intent intent = new Intent(context, BarcodeCaptureView.class);
        ((Activity) context).startActivityForResult(intent, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before finish so that it reaches the caller's onActivityResult.
        setResult(RESULT_CANCELED);
        finish();
    }
}
