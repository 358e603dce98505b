/*
 * Event marking the start of the KEY_GENERATE flow, fixed to Flow.Step.FLOW_START by its
 * constructor and carrying no extra state.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenStarts;

/**
 * <p>Extends BaseEvent implementing EventKeyGenStarts.</p>
 */
public final class KeyGenStartEvent extends BaseEvent implements EventKeyGenStarts {

    public KeyGenStartEvent() {
        super(Flow.KEY_GENERATE, Flow.Step.FLOW_START);
    }
}
