package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.RegisterScreenCallback;

/**
 * The interface Register screen which the user have to chose the signing certificate type, and the user account.
 */
public interface RegisterScreenComponent extends BaseComponent {

    /**
     * Show the Register screen
     * @param callback
     */
    void show(RegisterScreenCallback callback);

}
