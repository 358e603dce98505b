/*
 * Holds the state shared by user-verification implementations: a current status, a previous status
 * to roll back to, a requested status, the identifier that state belongs to, and the service
 * context. The setters write only on change. savePreviousStatus and restorePreviousStatus snapshot
 * and undo status changes. checkStatus and checkRequestedStatus guard operations by throwing
 * IllegalStateException. reset returns all four state fields to null, so hasIdentifier is false
 * until setIdentifier runs again.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;

class AbstractUserVerification {

	private UserVerificationStatus status;
	private UserVerificationStatus previousStatus;
	private UserVerificationRequestedStatus requestedStatus;
	private String identifier;
	protected final LowLevelServiceImpl context;

	public AbstractUserVerification(LowLevelServiceImpl context) {
		this.context = context;
	}

	protected final LowLevelServiceImpl getContext() {
		return this.context;
	}

	protected final boolean hasIdentifier() {
		return this.identifier != null;
	}

	protected final String getIdentifier() {
		return this.identifier;
	}

	/**
	 * The base version accepts any value, including null, and always returns true; subclasses
	 * override it to validate the identifier and derive status from it.
	 */
	protected boolean setIdentifier(String identifier) {
		this.identifier = identifier;
		return true;
	}

	public void reset() {
		if (this.status != null) {
			this.status = null;
		}

		if (this.previousStatus != null) {
			this.previousStatus = null;
		}

		if (this.requestedStatus != null) {
			this.requestedStatus = null;
		}

		this.identifier = null;
	}

	protected final UserVerificationStatus getStatus2() {
		return this.status;
	}

	protected final void setStatus(UserVerificationStatus status) {
		if (status != this.status) {
			this.status = status;
		}
	}

	/**
	 * Rolls status back to the snapshot taken by savePreviousStatus or written by
	 * setPreviousStatus or setBothStatus.
	 */
	protected final void restorePreviousStatus() {
		if (this.previousStatus != this.status) {
			this.status = this.previousStatus;
		}
	}

	protected final void setPreviousStatus(UserVerificationStatus previousStatus) {
		if (previousStatus != this.previousStatus) {
			this.previousStatus = previousStatus;
		}
	}

	protected final void savePreviousStatus() {
		if (this.status != this.previousStatus) {
			this.previousStatus = this.status;
		}
	}

	/**
	 * Writing both fields pins the state, so a later restorePreviousStatus cannot roll back past
	 * this value.
	 */
	protected final void setBothStatus(UserVerificationStatus status) {
		if (status != this.status) {
			this.status = status;
		}

		if (status != this.previousStatus) {
			this.previousStatus = status;
		}

	}

	/**
	 * Compares by identity against each allowed value. An empty list always throws, and a null
	 * status passes only when null is listed. For example, status USED with only VERIFIED allowed
	 * throws with errorMessage.
	 */
	protected final void checkStatus(String errorMessage, UserVerificationStatus... allowedStatuses) {
		boolean found = false;
		int statuses = allowedStatuses.length;

		for (int i = 0; i < statuses; ++i) {
			UserVerificationStatus allowedStatus = allowedStatuses[i];
			if (allowedStatus == this.status) {
				found = true;
				break;
			}
		}

		if (!found) {
			throw new IllegalStateException(errorMessage);
		}
	}

	protected final UserVerificationRequestedStatus getRequestedStatus2() {
		return this.requestedStatus;
	}

	protected final void setRequestedStatus(UserVerificationRequestedStatus requestedStatus) {
		if (requestedStatus != this.requestedStatus) {
			this.requestedStatus = requestedStatus;
		}
	}

	protected final void checkRequestedStatus(String errorMessage, UserVerificationRequestedStatus... allowedStatuses) {
		// only the first allowed status is compared
		if (allowedStatuses[0] == this.requestedStatus) {
			return;
		}

		throw new IllegalStateException(errorMessage);
	}

}
