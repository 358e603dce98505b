package com.welrotec.mobileid.sdk.lowlevel.userverification;

/**
 * Allows for extracting particular {@code UserVerification}s from given {@code Credential}.
 */
public interface UserVerifications extends Iterable<UserVerification> {

    /**
     * Returns total number of user verification methods in this {@code Credential}.
     * @return number of methods
     */
    public int getCount();
    /**
     * Returns instance of {@code UserVerification} which has {@code method}'s status.
     * @param <T> type of interface describing {@code method}
     * @param method requested method
     * @throws IllegalArgumentException if {@code method} is not supported which means it is 
     * unknown to mobile ID SDK
     * @return object or {@code null} if {@code method} is supported but not in current {@code Credential}
     * @see UserVerifications#getCount() 
     */
    public <T extends UserVerification> T locateUserVerification(String method);
    /**
     * Returns instance of {@code UserVerification} for n-th method in {@code Credential}. 
     * Within the same {@code Credential} call with the same {@code index} returns always 
     * {@code UserVerification} for same method.
     * @param <T> type of interface describing {@code method}
     * @param index index of method
     * @throws IllegalArgumentException if {@code index} is invalid
     * @return object or {@code null} if {@code method} is supported but not in current {@code Credential}
     */
    public <T extends UserVerification> T getUserVerification(int index);
    /**
     * Returns method for n-th method in {@code Credential}. 
     * Within the same {@code Credential} call with the same {@code index} returns always 
     * same user verification method which can be used with {@code locateUserVerification(String)}.
     * @param index index of method
     * @throws IllegalArgumentException if {@code index} is invalid
     * @return name of user verification method
     */
    public String getMethod(int index);
    /**
     * Returns {@code true} if there is any user verification method currently in used status
     * (either because they are used by user's registered and not revoked Identity(ies) 
     * or are registered for use and are not revoked).
     * @return {@code true} if credential uses any user verification method (ie.is in used status),
     * otherwise {@code false}
     */
    public boolean isAnyInUsedStatus();
    /**
     * Returns {@code true} if there is any user verification method currently in verified status.
     * @return {@code true} if any method is in verified status, otherwise {@code false}
     */
    public boolean isAnyInVerifiedStatus();
    /**
     * Returns first {@code UserVerification} found with used status or
     * with verified status if no used status found.
     * The order of examination is implementation-specific.
     * @return first {@code UserVerification} found with used status or 
     * with verified status if no used status found or {@code null} if there is no 
     * user verification method used or verified
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if the {@code Credential}
     * is not currently in select state (see {@code Credential.isSelected()})
     * @see Credential#isSelected() 
     */
    public <T extends UserVerification> T getFirstUserVerificationMethodInUsedState();
    /**
     * Returns {@code true} if there is any user verification method with a pending request
     * for use.
     * @return {@code true} if any method has a pending use request, otherwise {@code false}
     */
    public boolean hasAnyToUseRequest();
    /**
     * Returns {@code true} if there is any user verification method with a pending request
     * to stop its use.
     * @return {@code true} if any method has a pending unuse request, otherwise {@code false}
     * @see UserVerification#unuse() 
     */
    public boolean hasAnyToUnuseRequest();
    /**
     * Returns {@code true} if there is any user verification method which should change its status
     * after a {@code use}, {@link UserVerification#unuse()} or {@link UserVerification#cancel()}
     * operation.
     * @return {@code true} if any method has a pending status change, otherwise {@code false}
     */
    public boolean hasAnyToChangeRequest();
}
