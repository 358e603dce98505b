package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.results.Result;

/**
 * This event reports the result of a user verification check.
 * In order to get errors is necessary to read the result object
 */
public interface EventUserVerificationCheckCompleted extends Event {

	/**
	 * @return result of executed operation
	 *
	 */
	Result<Void> getResult();

	/**
	 * @return information about verification method type
	 *
	 */
	String getMethod();

}
