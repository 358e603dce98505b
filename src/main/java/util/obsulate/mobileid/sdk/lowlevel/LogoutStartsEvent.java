/*
 * Event marking the start step of the logout flow; it carries nothing beyond its flow and step.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLogoutStarts;

public final class LogoutStartsEvent extends BaseEvent implements
        EventLogoutStarts {

    public LogoutStartsEvent() {
        super(Flow.LOGOUT, Flow.Step.FLOW_START);
    }
}
