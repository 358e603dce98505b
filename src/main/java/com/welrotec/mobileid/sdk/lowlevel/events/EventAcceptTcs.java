package com.welrotec.mobileid.sdk.lowlevel.events;

import java.util.Date;

/**
 * Asks the UI to show the terms and conditions and report whether the user accepted them.
 */
public interface EventAcceptTcs extends EventAbortable {
	/**
	 * Use this function to notify SDK whether TCS have been accepted.
	 *
	 * @param accepted
	 * 					true if the user accepted the TCS
	 */
	void proceed(boolean accepted);

	/**
	 * @return flags showing if the user has accepted the TCS
	 */
	boolean isTcsAccepted();

	/**
	 * @return Terms And Conditions String.
	 */
	String getTcsText();

	/**
	 * @return Time the TCS was accepted.
	 */
	Date getAcceptedDateAndTime();

}
