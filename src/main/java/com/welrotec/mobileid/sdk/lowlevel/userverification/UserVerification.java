package com.welrotec.mobileid.sdk.lowlevel.userverification;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;

/**
 * Base interface for all methods of user verification.
 */
public interface UserVerification {

    /**
     * Returns user verification method for which this objects encapsulates its state.
     * @return user verification method
     */
    public String getMethod();
    /**
     * Tells if the value of this user verification method can be changed.
     * @return {@code true} if value change is supported, otherwise {@code false}
     */
    public boolean isValueChangeSupported();
    /**
     * Returns current status of the user verification method.
     * @return status of {@code UserVerification}
     * @see UserVerificationManager
     */
    public UserVerificationStatus getStatus();
    /**
     * Returns status of the {@code use} or {@code UserVerification.unuse} requests.
     * @return requested status of {@code UserVerification}
     */
    public UserVerificationRequestedStatus getRequestedStatus();
    /**
     * Requests that the user verification method is no longer used.
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if the user verification
     * is already in the requested status.
     */
    public void unuse();
    /**
     * Disables user verification canceling any request for use, check or value change which
     * currently is in progress. It doesn't revoke registered requests.
     * If there are any additional Identities related operation which need the user verification, they will fail.
     */
    public void cancel();

}
