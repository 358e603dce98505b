package com.welrotec.mobileid.sdk.highlevel.callbacks;

import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;

/**
 * The callback for PinScreen. See {@link com.welrotec.mobileid.sdk.highlevel.components.PinScreenComponent}.
 */
public interface PinScreenCallback extends BaseVerificationMethodCallback {

    /**
     * Verify PIN callback. Will be used when the user has entered the candidate PIN.
     *
     * @param candidatePin the candidate pin
     */
    void verifyPin(SecurePin candidatePin);

    /**
     * On Pin entered. Will be called when user has defined new PIN
     *
     * @param definedPin the defined pin
     * @throws PinRuleException if the defined pin breaks a pin rule
     */
    void onPinEntered(SecurePin definedPin) throws PinRuleException;
}
