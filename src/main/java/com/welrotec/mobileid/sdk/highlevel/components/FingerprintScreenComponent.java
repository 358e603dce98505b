package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.BaseVerificationMethodCallback;

/**
 * The interface Fingerprint screen to verify data.
 */
public interface FingerprintScreenComponent extends BaseComponent {

    /**
     * Show fingerprint dialog to the user.
     * @param callback
     */
    void show(BaseVerificationMethodCallback callback);

    /**
     * Show a fingerprint screen to the user.
     * @param callback
     * @param title the title of the screen.
     */
    void show(BaseVerificationMethodCallback callback, String title);

    /**
     * Show fingerprint dialog to the user.
     *
     * @param callback
     * @param title
     * @param container
     * @param message
     * @param sensorText
     * @param buttonCancel
     */
    void show(BaseVerificationMethodCallback callback, String title, String container, String message, String sensorText,
               String buttonCancel);

}
