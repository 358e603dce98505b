/*
 * Base for the session's state objects: each state holds the session and overrides the transitions
 * it allows, while the base versions of activate, deactivate, associate, dissociate and
 * handleEvent throw IllegalStateException. Suspend and resume start their flows unless overridden,
 * and finish cannot be overridden.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

public abstract class SdkState {

    /**
     * Protected so subclasses can reach the status holder and pass the session to the flows they
     * start.
     */
    protected LowLevelServiceImpl session;

    protected SdkState(LowLevelServiceImpl service) {
        super();
        this.session = service;
    }

    public void activate() {
        throw new IllegalStateException("Illegal state. ");
    }

    public void deactivate() {
        throw new IllegalStateException("Illegal state. ");
    }

    public void associate() {
        throw new IllegalStateException("Illegal state. ");
    }

    public void dissociate() {
        throw new IllegalStateException("Illegal state. ");
    }

    public void suspend() {
        FactoryManager.getInstance().getSessionManager();
        new ActivityLogFlow(session).start();
    }

    public void resume() {
        FactoryManager.getInstance().getSessionManager();
        new SaveSettingsFlow(session).start();
    }

    public final void finish() {
        FactoryManager.getInstance().getSessionManager();
        new PushProfileUpdateOperation(session).start();
    }

    /* process event */
    public void handleEvent(Sequencer sequencer) {
        throw new IllegalStateException("Illegal state. ");
    }

    /* get status */
    public abstract Status getStatus();

    /**
     * Sets LOGGING_OUT on the status holder before starting the logout flow; subclasses call this,
     * as InactiveState does from activate.
     */
    protected final void logout() {
        session.getStatusHolder().setStatus(Status.LOGGING_OUT);
        FactoryManager.getInstance().getSessionManager();
        new LogoutFlow(session).start();
    }


}
