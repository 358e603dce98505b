/*
 * Starts the QR scanner UI through the service and turns the scan activity's result into a
 * callback call. show stores the callback in a static field and passes a mode bundle. The public
 * show uses registration mode, while subclasses such as the pop code component pass their own
 * bundle through the protected overload. The static onResultData parses the result with ZXing's
 * IntentIntegrator and reports either the scanned text or an abort to the stored callback.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.content.Intent;
import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.BaseCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.QrCodeScannerScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.QrCodeScannerScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentScanner;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class DefaultQrCodeScannerScreenComponent
        extends DefaultComponent<BaseCallback> implements QrCodeScannerScreenComponent {

    //----------------------------------------------------------------------------------------------
    //
    // Static fields
    //
    //----------------------------------------------------------------------------------------------

    private static final Class CLAZZ = DefaultQrCodeScannerScreenComponent.class;

    /**
     * Static so that the static result handler can reach it; the latest show call on any instance
     * replaces it.
     */
    private static QrCodeScannerScreenCallback sCallback = null;

    //----------------------------------------------------------------------------------------------
    //
    // QrCodeScannerScreenComponent implementation
    //
    //----------------------------------------------------------------------------------------------

    protected void show(final QrCodeScannerScreenCallback callback, final Bundle bundle) {
        sCallback = callback;
        startUiFromService(UiId.SCANNER, bundle);
    }

    @Override
    public void show(final QrCodeScannerScreenCallback callback) {
        // Creating a bundle to pass params to MainFlowService
        Bundle bundle = new Bundle();
        // A serializable enum value under the same screen_mode key the pop code bundle uses, with
        // a different value.
        bundle.putSerializable("gto.mobileid.sdk.screen_mode",
                FragmentScanner.Mode.REGISTRATION);

        // Starting MainFlowService
        show(callback, bundle);
    }

    //----------------------------------------------------------------------------------------------
    //
    // CallBack
    //
    //----------------------------------------------------------------------------------------------

    /**
     * Decode the result of the scanner activity and return the QR code through the callback mechanism.
     *
     * @param resultCode result code received from the QR Scan activity.
     * @param data       Scan activity content.
     */
    public static void onResultData(final int resultCode, final Intent data) {
        // Passing IntentIntegrator.REQUEST_CODE as the request code makes the request-code check
        // inside parseActivityResult always match.
        final IntentResult scanResult =
                IntentIntegrator.parseActivityResult(
                        IntentIntegrator.REQUEST_CODE, resultCode, data);
        // The result is parsed first, but it cannot be delivered without a callback, so the call
        // fails here.
        if (sCallback == null) {
            throw new IllegalStateException();
        }
        // A null result, or a result with null contents (for example, when the user leaves the
        // scan), is reported as an abort.
        if (scanResult != null && scanResult.getContents() != null) {
            final String qrCode = scanResult.getContents();
            sCallback.onResultData(qrCode);
        } else {
            sCallback.onAbort();
        }
    }

}
