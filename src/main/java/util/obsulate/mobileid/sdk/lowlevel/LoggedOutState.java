/*
 * State object for the logged-out status: deactivate moves the session into login, while suspend
 * and resume are not allowed here and throw IllegalStateException.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

public final class LoggedOutState extends SdkState {
    private static final Status LOGGED_OUT_STATUS = Status.LOGGED_OUT;

    public LoggedOutState(LowLevelServiceImpl session) {
        super(session);
    }

    @Override
    public void deactivate() {
        // LOGGING_IN is set before the login flow starts, so the status already reflects the
        // transition while the flow runs.
        session.getStatusHolder().setStatus(Status.LOGGING_IN);
        FactoryManager.getInstance().getSessionManager();
        final LoginFlow flow = new LoginFlow(session);
        flow.start();
    }

    @Override
    public void suspend() {
        throw new IllegalStateException("Illegal state. ");
    }

    @Override
    public void resume() {
        throw new IllegalStateException("Illegal state. ");
    }

    @Override
    public Status getStatus() {
        return LOGGED_OUT_STATUS;
    }
}
