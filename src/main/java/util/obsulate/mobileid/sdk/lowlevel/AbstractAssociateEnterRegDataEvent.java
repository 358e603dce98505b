/*
 * Abstract base for events of the ASSOCIATE flow at the enter-registration-data step, with both
 * values fixed by the constructor.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAssociateEnterRegData;

public abstract class AbstractAssociateEnterRegDataEvent extends BaseEvent implements EventAssociateEnterRegData {

    public AbstractAssociateEnterRegDataEvent() {
        super(Flow.ASSOCIATE, Flow.Step.ENTER_REGISTRATION_DATA);
    }
}
