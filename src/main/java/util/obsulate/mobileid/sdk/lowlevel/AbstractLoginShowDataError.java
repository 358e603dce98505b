/*
 * Base info event for the login data-error step, always created with the LOGIN flow, the
 * LOGIN_SHOW_DATA_ERROR step and ERROR severity.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.InfoSeverity;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginShowDataError;

public abstract class AbstractLoginShowDataError extends InfoEvent implements EventLoginShowDataError {

    public AbstractLoginShowDataError() {
        super(Flow.LOGIN, Flow.Step.LOGIN_SHOW_DATA_ERROR, InfoSeverity.ERROR);
    }
}
