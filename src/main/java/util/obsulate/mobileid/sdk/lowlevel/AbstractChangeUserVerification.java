/*
 * Base event for the user-verification change flow. The constructor fixes the flow and step passed
 * to BaseEvent and stores the manager, and the getter hands that manager to whoever handles the
 * event.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventChangeUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

public abstract class AbstractChangeUserVerification 
		extends BaseEvent implements EventChangeUserVerification {
	private final UserVerificationManager userVerificationManager;

	/**
	 * Accepts the implementation class but stores and exposes it only through the
	 * UserVerificationManager interface.
	 */
	public AbstractChangeUserVerification(
			UserVerificationManagerImpl userVerificationManager) {
		super(Flow.USER_VERIFICATION_CHANGE, Flow.Step.CHANGE_USER_VERIFICATION);
		this.userVerificationManager = userVerificationManager;
	}

	@Override
	public UserVerificationManager getUserVerificationManager() {
		return userVerificationManager;
	}
}
