/*
 * Event marking the start of a sign flow: flow SIGN, step FLOW_START, with no other data.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignStarts;

public final class SignStartsEvent extends BaseEvent implements EventSignStarts {

    public SignStartsEvent() {
        super(Flow.SIGN, Flow.Step.FLOW_START);
    }
}
