/*
 * Session state for the inactive status: activate delegates to logout, and associate switches the
 * session into association.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

public final class InactiveState extends SdkState {

    private final static Status status = Status.INACTIVE;

    public InactiveState(LowLevelServiceImpl sdk) {
        super(sdk);
    }

    @Override
    public final void activate() {
        logout();
    }

    @Override
    public final void associate() {
        // The status changes to ASSOCIATING before the association sequencer is started.
        session.getStatusHolder().setStatus(Status.ASSOCIATING);
        FactoryManager.getInstance().getSessionManager();
        new AssociationSequencer(session).start();
    }

    @Override
    public final Status getStatus() {
        return status;
    }

}
