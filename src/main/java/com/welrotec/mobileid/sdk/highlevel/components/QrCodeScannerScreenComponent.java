package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.QrCodeScannerScreenCallback;

/**
 * The interface QrCodeScannerScreen to show the scanner code dialog
 */
public interface QrCodeScannerScreenComponent extends BaseComponent {
    /**
     * Show a QR scanner screen
     * @param callback callback
     */
    void show(QrCodeScannerScreenCallback callback);
}
