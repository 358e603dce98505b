/*
 * Declares login and logout entry points, login-state queries, and the adding and removing of
 * LoginCallback listeners, each paired with a Handler.
 */
package com.welrotec.mobileid.sdk.lowlevel.login;

import android.os.Handler;

public interface LoginManager
{
    void login();

    void logout();

    void addCallback(LoginCallback loginCallback, Handler eventExecutorHandler);

    void removeCallback(LoginCallback loginCallback);

    boolean isLoggedIn();

    String getLoggedInUserId();
}
