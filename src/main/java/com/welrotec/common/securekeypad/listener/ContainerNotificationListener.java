package com.welrotec.common.securekeypad.listener;

/**
 * This callback will be invoked throughout the lifecycle of a keypad.
 */

public interface ContainerNotificationListener {

	/**
	 * Reports a pressed key together with the index of the keypad that produced it.
	 */
	void keyPressWithIndex(int keypadIndex, int key);

	void notifySelectedView(int keypadIndex);

	void moveFocusToNextTextbox();

	int getEditTextLength(int index);
}
