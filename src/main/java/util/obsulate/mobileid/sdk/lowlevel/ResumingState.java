package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

/**
 * SDK state when SDK is in resuming.
 */
public final class ResumingState extends SdkState {

    /**
     * The status is fixed. This state overrides only getStatus and leaves every transition to
     * SdkState.
     */
    private static final Status STATUS = Status.RESUMING;

    /**
     * @param context an instance of {@link LowLevelServiceImpl} that maintains the
     * internal state machine.
     */
    public ResumingState(LowLevelServiceImpl context) {
        super(context);
    }

    @Override
    public Status getStatus() {
        return STATUS;
    }
}
