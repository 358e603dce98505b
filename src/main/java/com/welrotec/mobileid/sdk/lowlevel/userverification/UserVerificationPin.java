package com.welrotec.mobileid.sdk.lowlevel.userverification;

import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;

/**
 * Describes operation available on up and running PIN user verification. There is only one
 * instance of PIN for every registered client.
 */
public interface UserVerificationPin extends UserVerification {
    /**
     * Validates particular pin against rules.
     * @param newPin pin to be checked. Passing {@code null} values will throw 
     * {@code NullPointerException} instance
     * @throws PinRuleException if pin doesn't meet rules
     */
    public void validatePinAgainstRules(SecurePin newPin) throws PinRuleException;
    /**
     * Returns current number of remaining attempts to perform operation. After exceeding
     * the number a user verification becomes locked until someone manually unlock it
     * using their PUK code.
     * This method involves call to user verification service on device and can be time consuming.
     * @return number of remaining attempts.
     */
    public int getRemainingAttemptsCount();
    /**
     * Asynchronously requests {@code use} operation on user verification.
     * The operation's success or failure is reported via {@code EventCompleted}.
     * @param pin pin to be set for use
     * @throws PinRuleException if {@code pin} doesn't meet rules set for PIN
     */
    public void use(SecurePin pin) throws PinRuleException;
    /**
     * Asynchronously requests check of PIN method.
     * The operation's success or failure is reported via {@code EventCompleted}.
     * @param pin pin to be checked
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if PIN is
     * not in verified state/value.
     */
    public void check(SecurePin pin);
    /**
     * Asynchronously requests change of PIN value.
     * The operation's success or failure is reported via {@code EventCompleted}.
     * @param oldPin PIN to be changed
     * @param newPin PIN to be set after successful operation
     * @throws PinRuleException if {@code newPin} doesn't meet rules
     */
    public void change(SecurePin oldPin, SecurePin newPin) throws PinRuleException;

}
