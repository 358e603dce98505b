package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

/*
*   Custom PIN validation/policy
*/

public interface PinRule
{
    /**
     * Validate new PIN.
     *
     * @param  pin the new PIN.
     *
     * @throws PinRuleException the PIN validation failed. Thrown exception contains identifier of the
     * message describing the problem.
     */
    void validate(byte[] pin) throws PinRuleException;
}
