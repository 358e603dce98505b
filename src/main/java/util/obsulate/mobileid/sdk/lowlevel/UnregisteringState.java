package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * SDK State for {@link Status#UNREGISTERING}.
 *
 */
public final class UnregisteringState extends SdkState {

    /**
     * The status is fixed, and all other behaviour comes from SdkState.
     */
    private static final Status STATUS = Status.UNREGISTERING;

    /**
     * @param context an instance of {@link LowLevelServiceImpl} that
     * maintains the internal state machine.
     */
    public UnregisteringState(LowLevelServiceImpl context) {
        super(context);
    }

    @Override
    public Status getStatus() {
        return STATUS;
    }
}
