package com.welrotec.mobileid.sdk.lowlevel.events;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;

/**
 * Base type of every SDK event; each one carries the flow and step it belongs to, plus a key-value
 * store for caller data.
 */
public interface Event {

	/**
	 * Identifies which operation flow raised this event, so one handler can serve several flows.
	 */
	Flow getFlow();

	Flow.Step getStep();

	/**
	 * Returns data stored in the event under the given key.
	 * 
	 * <p>Warning: the caller must know the type of the stored object, otherwise a ClassCastException will occur.</p> 
	 * 
	 * @param key
	 * 					the key of the requested data
	 * @param <T>
	 * 					this parameter indicates the type of requested data
	 * @return
	 * 					Object stored for the key used
	 */
	<T> T getUserData(String key);
	
	/**
	 * Returns data stored in the event under the given key.
	 * 
	 * <p>Warning: the caller must know the type of the stored object, otherwise a ClassCastException will occur.</p> 
	 * 
	 * @param key
	 * 					the key of the requested data
	 * @param defaultValue
	 * 					this value is returned in case requested element is missing 
	 * @param <T>
	 * 					this parameter indicates the type of requested data
	 * @return
	 * 					Object stored for the key used
	 * 					In case requested field is missing returned value will be set to defaultValue
	 */
	<T> T getUserData(String key, T defaultValue);

	/**
	 * Stores data in the event under the given key.
	 */
	void setUserData(String key, Object value);
}
