/*
 * Base for user-verification events. Subclasses choose the flow, the step is always VERIFY_USER,
 * and the user verification manager given at construction is returned unchanged by
 * getUserVerificationManager.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventVerifyUser;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

/**
 * Abstract base for {@link EventVerifyUser} events.
 *
 */
public abstract class VerifyUserFlow extends BaseEvent implements EventVerifyUser {

    private final UserVerificationManager userVerificationManager;


    /**
     * Takes the concrete UserVerificationManagerImpl but exposes it only through the
     * UserVerificationManager interface.
     */
    public VerifyUserFlow(Flow flow, UserVerificationManagerImpl userVerificationManager) {
        super(flow, Flow.Step.VERIFY_USER);
        this.userVerificationManager = userVerificationManager;
    }

    @Override
    public UserVerificationManager getUserVerificationManager() {
        return userVerificationManager;
    }
}
