/*
 * Event marking the start of a poll flow: flow POLL, step FLOW_START, with no other data.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventPollStarts;

public final class PollStartsEvent extends BaseEvent implements EventPollStarts {

    public PollStartsEvent() {
        super(Flow.POLL, Flow.Step.FLOW_START);
    }
}
