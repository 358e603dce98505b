package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

import com.google.zxing.Result;

/**
 * A decoded barcode with the frame it came from (zxing-android-embedded's BarcodeResult).
 */
public class BarcodeResult extends com.journeyapps.barcodescanner.BarcodeResult {

    /**
     * Only delegates; all behaviour is the library's BarcodeResult.
     */
    public BarcodeResult(Result result, SourceData sourceData) {
        super(result, sourceData);
    }
}
