package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

/**
 * Declare a PIN rule applied when changing the PIN.
 */
public interface ChangePinRule
{
    /**
     * Validate a new PIN in combination with an old PIN.
     *
     * @param currentPin the current PIN.
     * @param  newPin the new PIN.
     *
     * @throws PinRuleException the PIN validation failed. Thrown exception contains identifier of the
     * message describing the problem.
     */
   void validate(byte[] currentPin, byte[] newPin) throws PinRuleException;
}
