package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * Ready state of {@link LowLevelServiceImpl}.
 **/
public final class ReadyState extends SdkState {

    /**
     * Status reported by this state.
     **/
    private static final Status READY_STATUS = Status.READY;

    /**
     * Initialize ready state working on the given service.
     *
     * @param sdkService - sdk service
     **/
    public ReadyState(LowLevelServiceImpl sdkService) {
        super(sdkService);
    }

    @Override
    public final void activate() {
        // Activating while already ready goes through logout().
        logout();
    }

    @Override
    public final void dissociate() {
        // The status moves to UNREGISTERING before the operation starts, so observers see the
        // change before any unregister work runs.
        session.getStatusHolder().setStatus(Status.UNREGISTERING);
        // The session manager is fetched before the unregister operation is created and started;
        // its return value is not used.
        FactoryManager.getInstance().getSessionManager();
        UnregisterOperation op = new UnregisterOperation(session);
        op.start();
    }

    @Override
    public final void handleEvent(Sequencer localSequencer) {
        // The status is set to OPERATING before the sequencer starts, so work it triggers sees the
        // service as busy.
        session.getStatusHolder().setStatus(Status.OPERATING);
        localSequencer.start();
    }

    @Override
    public final Status getStatus() {
        return ReadyState.READY_STATUS;
    }
}
