/*
 * Listener that receives a decoded BarcodeResult or lists of ZXing ResultPoint candidates.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);

    void possibleResultPoints(List<ResultPoint> resultPoints);
}
