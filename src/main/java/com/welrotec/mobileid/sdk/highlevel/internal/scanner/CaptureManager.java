package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultQrCodeScannerScreenComponent;

/**
 * Runs the camera and decoding of the scanner screen (zxing-android-embedded's manager). The scanned
 * code goes to the scanner component instead of finishing the activity, which hosts every screen.
 */
public class CaptureManager extends com.journeyapps.barcodescanner.CaptureManager {

    public CaptureManager(Activity activity, CompoundBarcodeView barcodeView) {
        super(activity, barcodeView);
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // Replaces the library's step that sets the activity result and finishes it: the component
        // gets RESULT_OK and the result intent, and the activity stays open.
        DefaultQrCodeScannerScreenComponent.onResultData(Activity.RESULT_OK, resultIntent(rawResult, null));
    }

    @Override
    protected void returnResultTimeout() {
        // A timeout reports RESULT_CANCELED with no data.
        DefaultQrCodeScannerScreenComponent.onResultData(Activity.RESULT_CANCELED, null);
    }
}
