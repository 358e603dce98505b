package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * Event on which registration data is needed.
 */
public interface EventAssociateEnterRegData extends EventAbortable {

	/**
	 * Use this function to send data entered by user through UI
	 *
	 * @param regData
	 * 					the registration data
	 * @param keyId
	 * 					key alias
	 * @param twoStepToken
	 * 					two-step token
	 */
	void proceed(String regData, String keyId, String twoStepToken);
	
	/**
	 * Use this function to send data entered by user through UI
	 *
	 * @param regData
	 * 					the registration data
	 */
	void proceed(String regData);
}
