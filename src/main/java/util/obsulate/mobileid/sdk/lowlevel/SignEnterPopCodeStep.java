/*
 * Base event tagged with flow SIGN and step SIGN_ENTER_POP_CODE; it holds no state of its own.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignEnterPopCode;

public abstract class SignEnterPopCodeStep extends BaseEvent implements EventSignEnterPopCode {
    public SignEnterPopCodeStep() {
        super(Flow.SIGN, Flow.Step.SIGN_ENTER_POP_CODE);
    }
}
