package com.welrotec.mobileid.sdk.lowlevel.userverification;

/**
 * Describes operation available on up and running Confirmation user verification. There is only one
 * instance of Confirmation for every registered client.
 */
public interface UserVerificationConfirmation extends UserVerification {
    
    /**
     * Asynchronously requests Confirmation method registration.
     * The returned result is stored and delivered to callback via
     * {@link com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted}.
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if method
     * is currently in use by at least one Identity or registered for use.
     */
    public void add();
    /**
     * Asynchronously requests use of Confirmation method.
     * The returned result is stored and delivered to callback via
     * {@link com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted}.
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if method
     * is not in verified state.
     */
    public void use();
    /**
     * Asynchronously requests confirmation check of Confirmation method.
     * The returned result is stored and delivered to callback via
     * {@link com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted}.
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if method
     * is not in verified state.
     */
    public void confirm();

}
