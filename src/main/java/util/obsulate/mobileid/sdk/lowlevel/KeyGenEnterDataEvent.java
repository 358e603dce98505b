/*
 * Abstract base for key-generation data-entry events: it fixes the step to KEY_GEN_ENTER_DATA and
 * leaves the flow to subclasses.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenEnterData;

public abstract class KeyGenEnterDataEvent extends BaseEvent implements EventKeyGenEnterData {

    public KeyGenEnterDataEvent(Flow flow) {
        super(flow, Flow.Step.KEY_GEN_ENTER_DATA);
    }
}
