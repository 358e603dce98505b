/*
 * Base event for the login data-entry step; it carries nothing beyond the LOGIN flow and
 * LOGIN_ENTER_DATA step.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginEnter;

public abstract class AbstractLoginEnterData extends BaseEvent implements EventLoginEnter {

    public AbstractLoginEnterData() {
        super(Flow.LOGIN, Flow.Step.LOGIN_ENTER_DATA);
    }
}
