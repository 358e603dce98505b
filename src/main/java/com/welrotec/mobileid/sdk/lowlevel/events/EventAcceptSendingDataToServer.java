package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;

import java.util.List;

/**
 * Asks the UI to let the user authorize sending data to the server.
 * Use getElementsToSend to know which elements are to be sent, and proceed once authorized by the user.
 */
public interface EventAcceptSendingDataToServer extends EventAbortable {
	/**
	 * Call only after the user has authorized sending every element in getElementsToSend.
	 */
	void proceed();

	/**
	 * @return the list of elements to be sent.
	 */
	List<ContextInfoElement> getElementsToSend();
}
