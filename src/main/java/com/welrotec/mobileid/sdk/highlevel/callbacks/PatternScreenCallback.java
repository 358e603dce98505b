package com.welrotec.mobileid.sdk.highlevel.callbacks;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;

/**
 * Callback for the pattern screen; a verify or define call passes the pattern as a
 * SecureByteArray, never as plain bytes.
 */
public interface PatternScreenCallback extends BaseVerificationMethodCallback {

    /**
     * Verify pattern.
     * @param candidatePattern the candidate pattern
     */
    void verifyPattern(SecureByteArray candidatePattern);

    /**
     * Define pattern.
     *
     * @param definedPattern the defined pattern
     */
    void definePattern(SecureByteArray definedPattern);
}
