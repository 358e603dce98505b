/*
 * State for the logging-out status: it reports LOGGING_OUT and refuses both suspend and resume
 * with IllegalStateException, so no lifecycle transition may be driven while the service is in
 * this state.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

public final class LoggingOutState extends SdkState {
    private static final Status LOGGING_OUT_STATUS = Status.LOGGING_OUT;

    public LoggingOutState(LowLevelServiceImpl lowLevelService) {
        super(lowLevelService);
    }

    @Override
    public final void suspend() {
        throw new IllegalStateException("Illegal state. ");
    }

    @Override
    public final void resume() {
        throw new IllegalStateException("Illegal state. ");
    }

    @Override
    public final Status getStatus() {
        return LOGGING_OUT_STATUS;
    }
}
