/*
 * State for the operating status: it reports OPERATING, and both resume and suspend keep the
 * SdkState behaviour.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

public final class OperatingState extends SdkState {
    private static final Status OPERATING_STATUS = Status.OPERATING;

    public OperatingState(LowLevelServiceImpl lowLevelService) {
        super(lowLevelService);
    }

    @Override
    public final void resume() {
        super.resume();
    }

    @Override
    public final Status getStatus() {
        return OPERATING_STATUS;
    }
}
