package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for QR code scanner. See {@link com.welrotec.mobileid.sdk.highlevel.components.QrCodeScannerScreenComponent}.
 */
public interface QrCodeScannerScreenCallback extends BaseCallback {

    /**
     * On result data. This will be called when it is needed to retrieve data from the qr scanner.
     *
     * @param code
     */
    void onResultData(String code);

    /**
     * On abort. This will be called when this procedure was aborted from the UI.
     */
    void onAbort();

}
