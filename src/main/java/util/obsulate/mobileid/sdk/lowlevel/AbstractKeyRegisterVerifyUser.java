/*
 * Base user-verification event for key registration: it only fixes the flow to KEY_REGISTER and
 * passes the verification manager on to VerifyUserFlow.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyRegisterVerifyUser;

public abstract class AbstractKeyRegisterVerifyUser extends VerifyUserFlow implements EventKeyRegisterVerifyUser {

    public AbstractKeyRegisterVerifyUser(final UserVerificationManagerImpl userVerificationManager) {
        super(Flow.KEY_REGISTER, userVerificationManager);
    }
}
