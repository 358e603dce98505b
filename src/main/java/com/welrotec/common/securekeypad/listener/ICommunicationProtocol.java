package com.welrotec.common.securekeypad.listener;

/**
 * Implemented by the host to receive key presses for each text field, and to receive error
 * messages raised by the communication protocol.
 */
public interface ICommunicationProtocol
{
    /**
     * Triggered when a key is pressed in the keypad editText
     *
     * @param index used to display keypad corresponding to the editText from which it was triggered
     * @param key   the text char of your keypress displayed on keypad
     */
    void keyPressWithIndexForTextField(int index, int key);

    /**
     * Triggered when an error occurs in the CommunicationProtocol
     *
     * @param message The message of your exception
     */
    void onError(String message);
}
