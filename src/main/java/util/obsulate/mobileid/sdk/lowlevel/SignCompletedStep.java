/*
 * Base event for the end of a signing flow; it fixes the flow to SIGN and hands the result to
 * FlowCompletedEvent.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignCompleted;

public abstract class SignCompletedStep extends FlowCompletedEvent implements EventSignCompleted {
    public SignCompletedStep(VoidResult result) {
        super(Flow.SIGN, result);
    }
}
