package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;

/**
 * Asks the UI for login data; which proceed overload applies depends on the credentials the flow
 * expects.
 */
public interface EventLoginEnter extends EventAbortable {

	/**
	 * Use this function to send login data to the SDK to proceed
	 *
	 * @param login
	 * 		login
	 * @param pin
	 * 		SecurePin
	 */
	void proceed(String login, SecurePin pin);

	/**
	 * Use this function to send authorization data to the SDK to proceed
	 *
	 * @param accessCode
	 * 				  access code
	 */
	void proceed(String accessCode);

	/**
	 * Use this function to notify SDK to continue login flow.
	 */
	void proceed();
}
