/*
 * Handles the pop code step, which is done either by scanning a QR code or by entering the code by
 * hand. The pop callback is kept in a static field, so the UI-side static methods and every
 * instance share it, and the latest showQrScan or showManualEnter call decides it. Scanning reuses
 * the scanner component's flow with a pop-code mode bundle, wrapping the pop callback in a scanner
 * callback so that results and aborts reach it. The static methods throw IllegalStateException
 * when no pop callback has been set.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PopCodeScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.QrCodeScannerScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentScanner;

public final class DefaultPopCodeScreenComponent extends DefaultQrCodeScannerScreenComponent
        implements PopCodeScreenComponent {

    //----------------------------------------------------------------------------------------------
    //
    // Static fields
    //
    //----------------------------------------------------------------------------------------------

    private static final Class CLAZZ = DefaultPopCodeScreenComponent.class;

    /**
     * Built once in the static block; every QR scan started from here passes this same bundle
     * instance.
     */
    private static final Bundle POP_CODE_BUNDLE = new Bundle();

    static {
        POP_CODE_BUNDLE.putSerializable("gto.mobileid.sdk.screen_mode",
                FragmentScanner.Mode.POP_CODE);
    }

    private static PopCodeScreenCallback sPopCallback = null;

    //----------------------------------------------------------------------------------------------
    //
    // PopCodeScreenComponent implementation
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public void showQrScan(final PopCodeScreenCallback popCallback) {
        sPopCallback = popCallback;
        // The wrapper reads the static field when it is called, so replacing the callback later
        // also redirects the results of a scan that is already open.
        this.show(new QrCodeScannerScreenCallback() {
            @Override
            public void onAbort() {
                sPopCallback.onAbort();
            }

            @Override
            public void onResultData(String data) {
                sPopCallback.onResultData(data);
            }
        }, POP_CODE_BUNDLE);
    }

    @Override
    public void showManualEnter(final PopCodeScreenCallback popCallback) {
        sPopCallback = popCallback;
        startUiFromService(UiId.POP_ENTER, null);
    }

    //----------------------------------------------------------------------------------------------
    //
    // Applicative callbacks
    //
    //----------------------------------------------------------------------------------------------

    /**
     * User has demanded QR Scan screen.
     */
    public static void showQrScan() {
        if (sPopCallback == null) {
            throw new IllegalStateException();
        }
        // A throwaway instance is enough, because the callback and the mode bundle it needs are
        // static.
        new DefaultPopCodeScreenComponent().showQrScan(sPopCallback);
    }

    /**
     * User has demanded pop enter screen.
     */
    public static void showManualEnter() {
        if (sPopCallback == null) {
            throw new IllegalStateException();
        }
        // The stored callback stays as it is; only the manual-entry UI is started again.
        startUiFromService(UiId.POP_ENTER, null);
    }

    /**
     * Callback, return the QR Code read by the QR Scanner activity.
     *
     * @param data the QR Code content
     */
    public static void onResultData(final String data) {
        // Unlike the scanner's onResultData, which takes the raw activity result, this one
        // receives the code as a string and passes it straight on.
        if (sPopCallback == null) {
            throw new IllegalStateException();
        }
        sPopCallback.onResultData(data);

    }

}
