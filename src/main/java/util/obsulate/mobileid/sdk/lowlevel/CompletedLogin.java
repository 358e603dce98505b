package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginCallback;

/**
 * LoginEventSource for a completed event.
 */
public final class CompletedLogin implements LoginEventSource {

    private final EventCompleted event;

    /**
     * The constructor accepts a FlowCompletedEvent and stores it as an EventCompleted.
     */
    public CompletedLogin(FlowCompletedEvent event) {
        this.event = event;
    }

    /**
     * Passes the completed event to the callback's onCompleted().
     *
     * @param loginRequest loginRequest object
     */
    @Override
    public final void setLoginCallback(LoginCallback loginRequest) {
        // Completion is delivered as soon as a callback is set, once per call.
        loginRequest.onCompleted(this.event);
    }

    /**
     * @return the completed event
     */
    @Override
    public final Event getEvent() {
        return this.event;
    }
}
