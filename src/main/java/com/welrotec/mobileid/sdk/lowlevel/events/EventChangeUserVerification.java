package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

/**
 * This event is invoked when the user starts the change of user verification, and lets the UI choose how the user will be verified.
 */
public interface EventChangeUserVerification extends EventAbortable {

	/**
	 * 
	 * This method is called to signal to the SDK that the user selected a verification method
	 * 
	 */
	void proceed();


	/**
	 * 
	 * @return Object to be used to define user verification methods
	 * 
	 */
	UserVerificationManager getUserVerificationManager();	


	/**
	 * 
	 * Evaluates the currently available verification methods.
	 * 
	 */
	void check();


}
