package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * Asks the user to attach an NFC token; the attempt number lets the UI tell a retry from the first
 * try.
 */
public interface EventAttachNfcToken extends EventAbortable {

	/**
	 * @return Number of the attempt to attach NFC token
	 */
	public int getAttachNfcAttemptNumber();

}
