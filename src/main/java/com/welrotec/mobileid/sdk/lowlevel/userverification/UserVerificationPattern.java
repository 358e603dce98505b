package com.welrotec.mobileid.sdk.lowlevel.userverification;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;

/**
 * Describes operation available on up and running Pattern user verification. There is only one
 * instance of Pattern for every registered client.
 */
public interface UserVerificationPattern extends UserVerification {

    /**
     * Returns current number of remaining attempts to perform operation. After exceeding
     * the number a user verification becomes locked until someone manually unlock it
     * using their PUK code.
     * @return number of remaining attempts.
     */
    public int getRemainingAttemptsCount();
    /**
     * Asynchronously requests {@code use} operation on user verification.
     * The operation's success or failure is reported via {@code EventCompleted}.
     * @param pattern pattern that should be used for user verification
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if method
     * is already registered for use.
     */
    public void use(SecureByteArray pattern);
    /**
     * Asynchronously requests check of Pattern method.
     * The operation's success or failure is reported via {@code EventCompleted}.
     * @param pattern pattern that should be used for user verification
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if method
     * is already registered for use or not in verified state.
     */
    public void check(SecureByteArray pattern);
    /**
     * Asynchronously changes Pattern of user verification method from {@code oldPattern}
     * to {@code newPattern}.
     * The operation's success or failure is reported via {@code EventCompleted}.
     * @param oldPattern old pattern that should be replaced
     * @param newPattern new pattern that will be set to user verification method
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if method
     * is not in verified state.
     */
    public void change(SecureByteArray oldPattern, SecureByteArray newPattern);

}
