package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * SDK State for {@link Status#SUSPENDING}.
 *
 */
public final class SuspendingState extends SdkState {

    /**
     * The status is fixed, and all other behaviour comes from SdkState.
     */
    private static final Status STATUS = Status.SUSPENDING;

    /**
     * @param context an instance of {@link LowLevelServiceImpl} that
     * maintains the internal state machine.
     */
    public SuspendingState(final LowLevelServiceImpl context) {
        super(context);
    }

    @Override
    public Status getStatus() {
        return STATUS;
    }
}
