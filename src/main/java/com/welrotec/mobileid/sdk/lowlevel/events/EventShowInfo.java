package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.InfoSeverity;

/**
 * This event asks the UI to show information to the user.
 */
public interface EventShowInfo extends EventAbortable {

	/**
	 * @return text to be shown
	 */
	String getText();

	/**
	 * @return severity level of the information
	 *
	 */
	InfoSeverity getSeverity();

	/**
	 * Use this function to request SDK to proceed
	 *
	 */
	void proceed();
}
