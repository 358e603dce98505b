package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginEnter;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginCallback;

/**
 * Internal wrapper for event
 * {@link EventLoginEnter}.
 * <p/>
 * Concrete handler implementation.
 **/
public final class LoginEnterHandler implements LoginEventSource {

    /**
     * Event instance.
     **/
    private final EventLoginEnter loginEnterEvent;

    /**
     * Wrap given event.
     *
     * @param event - event to be wrapped
     **/
    public LoginEnterHandler(EventLoginEnter event) {
        loginEnterEvent = event;
    }

    @Override
    public final void setLoginCallback(LoginCallback callback) {
        // Setting a callback immediately calls onUserLoginRequested with the wrapped event.
        callback.onUserLoginRequested(loginEnterEvent);
    }

    @Override
    public final Event getEvent() {
        return loginEnterEvent;
    }

}
