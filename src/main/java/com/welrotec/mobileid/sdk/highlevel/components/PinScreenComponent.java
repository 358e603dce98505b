package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PinScreenCallback;

/**
 * The interface Pin screen to verify or define new PIN.
 */
public interface PinScreenComponent extends BaseComponent {

    /**
     * Show pin in verification mode to the user.
     * @param callback
     * @param title the title of the screen.
     */
    void showVerifyPin(PinScreenCallback callback, String title);

    /**
     * Show pin in verification mode to the user.
     * @param callback
     * @param title              the title
     * @param container          the container
     * @param message            the message
     * @param confirmationButton the confirm button text
     * @param cancelButton       cancel button text
     */
    void showVerifyPin(PinScreenCallback callback, String title, String container, String message, String confirmationButton, String cancelButton);

    /**
     * Show define pin dialog
     * @param callback
     */
    void showDefinePin(PinScreenCallback callback);
}
