package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterCompleted;

/**
 * Completion event for the key register flow; the flow is fixed, only the result varies.
 */
public abstract class AbstractKeyRegisterCompleted extends FlowCompletedEvent implements EventKeyRegisterCompleted {

    /**
     * Creates a new event object for the key register flow completed event.
     *
     *
     * @param result
     *        the result of the flow.
     */
    public AbstractKeyRegisterCompleted(final VoidResult result) {
        // Binds the completed event to KEY_REGISTER so that listeners can tell it apart from other
        // flow completions.
        super(Flow.KEY_REGISTER, result);
    }
}
