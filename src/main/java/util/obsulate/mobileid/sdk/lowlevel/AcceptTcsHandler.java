package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptTcs;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginCallback;

/**
 * Internal wrapper for event
 * {@link com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptTcs}.
 * <p/>
 * Concrete handler implementation.
 **/
public final class AcceptTcsHandler implements LoginEventSource {

    /**
     * Event instance.
     **/
    private final EventAcceptTcs acceptTcsEvent;

    /**
     * Wrap given event.
     *
     * @param event - event to be wrapped
     **/
    public AcceptTcsHandler(EventAcceptTcs event) {
        acceptTcsEvent = event;
    }

    @Override
    public final void setLoginCallback(LoginCallback callback) {
        // Setting a callback invokes onAcceptTcs straight away, on the calling thread, with the
        // wrapped event.
        callback.onAcceptTcs(acceptTcsEvent);
    }

    @Override
    public final Event getEvent() {
        return acceptTcsEvent;
    }
}
