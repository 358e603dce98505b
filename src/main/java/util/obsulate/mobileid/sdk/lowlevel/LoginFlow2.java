package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginStarts;

/**
 * Login flow event fixed at the flow-start step.
 */
public final class LoginFlow2 extends BaseEvent implements
        EventLoginStarts {

    public LoginFlow2() {
        super(Flow.LOGIN, Flow.Step.FLOW_START);
    }
}
