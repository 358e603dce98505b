/*
 * Adapts an inconsistent-data error event to the login event source interface. The event is kept
 * for getEvent, and setLoginCallback does not store the callback but immediately calls its
 * onInconsistentDataError with that event.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventShowInfo;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginCallback;

/**
 * This class responsible to dispatch the event related to an inconsistent data error.
 */
public final class InconsistentDataHandler implements LoginEventSource {

    private final EventShowInfo event;

    public InconsistentDataHandler(AbstractLoginShowDataError source) {
        event = source;
    }

    @Override
    public final void setLoginCallback(LoginCallback loginCallback) {
        loginCallback.onInconsistentDataError(event);
    }

    @Override
    public final Event getEvent() {
        return event;
    }
}
