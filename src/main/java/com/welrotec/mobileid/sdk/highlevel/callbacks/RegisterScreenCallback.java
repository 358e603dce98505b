package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for RegisterScreen. See {@link com.welrotec.mobileid.sdk.highlevel.components.RegisterScreenComponent}.
 */
public interface RegisterScreenCallback extends BaseCallback {

    /**
     * On register button pressed.
     * Notify the receiver that the user wants to do registration
     */
    void onRegister();
}
