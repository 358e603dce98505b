/*
 * SDK state whose status is always Status.ASSOCIATING: the client is handed to SdkState, and
 * getStatus returns the shared constant.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;

public final class AssociatingStep extends SdkState {

    private final static Status status = Status.ASSOCIATING;

    public AssociatingStep(LowLevelServiceImpl client) {
        super(client);
    }

    @Override
    public final Status getStatus() {
        return status;
    }
}
