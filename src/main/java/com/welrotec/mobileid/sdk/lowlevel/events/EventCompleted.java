package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.results.Result;

/**
 * This event informs the UI an operation is complete.
 * <p/>
 * Result structure can be used to get an error message.
 */
public interface EventCompleted extends Event {

	/**
	 * @return result status of operation
	 */
	Result<Void> getResult();

	/**
	 * Use this function to notify SDK UI is ready to leave result event and receive new ones.
	 */
	void proceed();

}
