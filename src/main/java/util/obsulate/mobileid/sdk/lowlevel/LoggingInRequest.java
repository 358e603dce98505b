/*
 * SdkState that always reports Status.LOGGING_IN; all other behaviour is inherited from SdkState,
 * built around the given service.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

public final class LoggingInRequest extends SdkState {
    private static final Status status = Status.LOGGING_IN;
    public LoggingInRequest(LowLevelServiceImpl serviceImpl) {
        super(serviceImpl);
    }

    @Override
    public final Status getStatus() {
        return status;
    }
}
