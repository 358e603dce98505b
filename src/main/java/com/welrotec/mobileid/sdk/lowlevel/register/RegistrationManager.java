/*
 * Declares starting registration and the adding and removing of RegistrationCallback listeners,
 * each paired with a Handler.
 */
package com.welrotec.mobileid.sdk.lowlevel.register;

import android.os.Handler;

public interface RegistrationManager
{
    void register();

    void addCallback(RegistrationCallback registrationCallback, Handler executorHandler);

    void removeCallback(RegistrationCallback registrationCallback);
}
