/*
 * Base for poll-completed events: it fixes the flow to POLL and passes the result data to
 * FlowCompletedEvent, leaving the rest to concrete subclasses.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventPollCompleted;

public abstract class PollEventBase extends FlowCompletedEvent implements EventPollCompleted {

    public PollEventBase(final VoidResult resultData) {
        super(Flow.POLL, resultData);
    }
}
