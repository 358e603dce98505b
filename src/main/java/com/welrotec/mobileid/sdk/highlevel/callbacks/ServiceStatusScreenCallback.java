package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for dialog. See {@link com.welrotec.mobileid.sdk.highlevel.components.ServiceStatusScreenComponent}.
 */
public interface ServiceStatusScreenCallback extends BaseCallback {

    /**
     * On register button pressed.
     * Notify the receiver that the user wants to do registration
     */
    void onRegister();

    /**
     * On unregister pressed.
     * Notify the receiver that the user wants to unregister
     */
    void onUnregister();
}
