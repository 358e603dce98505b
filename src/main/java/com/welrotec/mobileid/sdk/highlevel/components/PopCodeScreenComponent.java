package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PopCodeScreenCallback;

/**
 * The interface PopCode screen to enter a PopCode
 */
public interface PopCodeScreenComponent extends BaseComponent {

    /**
     * Shows a PopCode QR scan screen.
     * @param callback callback
     */
    void showQrScan(PopCodeScreenCallback callback);

    /**
     * Shows a PopCode manual enter screen.
     * @param callback callback
     */
    void showManualEnter(PopCodeScreenCallback callback);

    /**
     * The two ways a PopCode can be entered: QR_SCAN matches showQrScan and TEXT_CODE matches
     * showManualEnter.
     */
    enum METHOD {QR_SCAN, TEXT_CODE}
}
