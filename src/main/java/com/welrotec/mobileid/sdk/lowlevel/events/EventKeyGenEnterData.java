package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * Event on which key generation data is needed.
 */
public interface EventKeyGenEnterData extends EventAbortable {

	/**
	 * Use this function to send data entered by user through UI
	 *
	 * @param userName
	 * 					requested user name
	 * @param distinguishedName
	 * 					distinguished name
	 */
	void proceed(String userName, String distinguishedName);
	
	/**
	 * Use this function to send data entered by user through UI
	 *
	 * @param keyId
	 *                    key alias
	 */
	void proceed(String keyId);
}
