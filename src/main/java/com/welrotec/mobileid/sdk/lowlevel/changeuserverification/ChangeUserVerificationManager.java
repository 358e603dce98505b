/*
 * Registers and removes callbacks, each paired with an Android Handler, and starts the change of
 * user verification that those callbacks follow.
 */
package com.welrotec.mobileid.sdk.lowlevel.changeuserverification;

import android.os.Handler;

public interface ChangeUserVerificationManager {

    void addCallback(ChangeUserVerificationCallback callback, Handler handler);

    void removeCallback(ChangeUserVerificationCallback callback);

    void changeUserVerification();

}
