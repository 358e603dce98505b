/*
 * Lets callers read the current Event and register a LoginCallback for login handling.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginCallback;

public interface LoginEventSource {
    Event getEvent();
    void setLoginCallback(LoginCallback callback);
}
