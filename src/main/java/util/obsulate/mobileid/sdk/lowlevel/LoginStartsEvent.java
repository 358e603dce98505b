/*
 * Event marking the start step of the login flow; it carries nothing beyond its flow and step.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginStarts;

public final class LoginStartsEvent extends BaseEvent implements
        EventLoginStarts {

    public LoginStartsEvent() {
        super(Flow.LOGIN, Flow.Step.FLOW_START);
    }
}
