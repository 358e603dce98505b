package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.RequestLoA2Callback;

/**
 * The interface Request lo a 2 screen to inform the user about the verification procedure
 */
public interface RequestLoA2Component extends BaseComponent {

    /**
     * Show request LoA2 screen
     * @param callback
     * @param emailAddress
     */
    void show(RequestLoA2Callback callback, String emailAddress);

    /**
     * Show request LoA2 screen
     * @param callback
     * @param title
     * @param message
     * @param proceedBtnText
     * @param cancelBtnText
     */
    void show(RequestLoA2Callback callback, String title, String message, String proceedBtnText, String cancelBtnText);
}
