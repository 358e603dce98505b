package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginCompleted;

/**
 * Completion event for the login flow; only the result varies.
 */
public abstract class AbstractLoginCompleted extends FlowCompletedEvent implements EventLoginCompleted {

    /**
     * Creates a new event object for the login completed event.
     *
     *
     * @param result
     *        the result of the flow.
     */
    public AbstractLoginCompleted(final VoidResult result) {
        super(Flow.LOGIN, result);
    }
}
