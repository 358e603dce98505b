package com.welrotec.mobileid.sdk.lowlevel.userverification;

/**
 * Describes operation available on up and running Fingerprint user verification. There is only one
 * instance of Fingerprint for every registered client.
 */
public interface UserVerificationFingerprint extends UserVerification {

    /**
     * Returns current number of remaining attempts to perform operation. After exceeding
     * the number a user verification becomes locked until someone manually unlock it
     * using their PUK code.
     * @return number of remaining attempts.
     */
    public int getRemainingAttemptsCount();
    /**
     * Asynchronously requests {@code use} operation on user verification.
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if method
     * is already registered for use.
     */
    public void use();
    /**
     * Asynchronously requests check of Fingerprint method.
     * The result of operation is returned via {@code EventUserVerificationCheckCompleted}.
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if method
     * is already registered for use or not in verified state.
     */
    public void check();

    /**
     * Cancels Fingerprint check
     */
    public void cancelCheck();

}
