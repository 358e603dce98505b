package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLogoutStarts;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginCallback;

/**
 * Internal wrapper for event
 * {@link EventLogoutStarts}.
 * <p/>
 * Concrete handler implementation.
 **/
public final class LogoutStartsHandler implements LoginEventSource {

    /**
     * Event instance.
     **/
    private final EventLogoutStarts logoutStartsEvent;

    /**
     * Wrap given event.
     *
     * @param event - event to be wrapped
     **/
    public LogoutStartsHandler(LogoutStartsEvent event) {
        // Takes a LogoutStartsEvent and holds it as an EventLogoutStarts.
        logoutStartsEvent = event;
    }

    @Override
    public final void setLoginCallback(LoginCallback callback) {
        // The callback is called at once with the wrapped event.
        callback.onLogoutStarts(logoutStartsEvent);
    }

    @Override
    public final Event getEvent() {
        return logoutStartsEvent;
    }
}
