package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * SDK State for {@link Status#SUSPENDED}.
 *
 */
public final class SuspendedState extends SdkState {

    private static final Status STATUS = Status.SUSPENDED;

    /**
     * @param context an instance of {@link LowLevelServiceImpl} that
     * maintains the internal state machine.
     */
    public SuspendedState(final LowLevelServiceImpl context) {
        super(context);
    }

    @Override
    public void activate() {
        // Activation from the suspended state logs out rather than resuming.
        logout();
    }

    @Override
    public void dissociate() {
        // The status is set to UNREGISTERING before the operation starts, so it is visible before
        // any unregister work runs.
        session.getStatusHolder().setStatus(Status.UNREGISTERING);
        FactoryManager.getInstance().getSessionManager();
        UnregisterOperation operation = new UnregisterOperation(session);
        operation.start();
    }

    @Override
    public Status getStatus() {
        return STATUS;
    }

}
