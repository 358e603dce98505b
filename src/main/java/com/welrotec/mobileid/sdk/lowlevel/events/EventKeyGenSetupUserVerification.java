package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

/**
 * This event is invoked during key generation to choose which verification method the key will have.
 */

public interface EventKeyGenSetupUserVerification extends EventAbortable {
    /**
     *
     * This method is called to signal to the SDK that the user selected a verification method
     *
     */
    void proceed();


    /**
     * @return Object to be used to define user verification methods
     *
     */
    UserVerificationManager getUserVerificationManager();

    /**
     *
     * Evaluates the currently available verification methods.
     *
     */
    void check();

    /**
     * @return KeyUsage
     *               The defined KeyUsage
     */
    KeyUsage getKeyUsage();


    /**
     * @return the index of the key
     */
    int getKeyIndex();

}
