package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

/**
 * Base for user verification events: configure methods through the manager, check them, then
 * proceed.
 */
public interface EventVerifyUser extends EventAbortable {

    /**
     * @return Object to be used to define user verification methods
     *
     */
    UserVerificationManager getUserVerificationManager();

    /**
     * Evaluates the currently available verification methods.
     *
     */
    void check();

    /**
     * This method is called to signal user's selection to the SDK
     *
     */
    void proceed();
}
