/*
 * Fixes the flow of a verify-user event to SIGN, while the VERIFY_USER step and the user
 * verification manager come from VerifyUserFlow.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventSignVerifyUser;

/**
 * Abstract base for {@link EventSignVerifyUser} events.
 *
 */
public abstract class AbstractSignVerifyUser extends VerifyUserFlow implements EventSignVerifyUser {

    public AbstractSignVerifyUser(UserVerificationManagerImpl userVerificationManager) {
        super(Flow.SIGN, userVerificationManager);
    }

}
