/*
 * Marks the start of the ASSOCIATE flow: a concrete event fixed to Flow.ASSOCIATE and
 * Flow.Step.FLOW_START that adds no state of its own.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateStarts;

/**
 * <p>Extends BaseEvent implementing EventAssociateStarts.</p>
 */
public final class AssociateStartEvent extends BaseEvent implements EventAssociateStarts {

    public AssociateStartEvent() {
        super(Flow.ASSOCIATE, Flow.Step.FLOW_START);
    }
}
