package com.welrotec.mobileid.sdk.lowlevel.userverification;

import com.welrotec.mobileid.sdk.lowlevel.results.Result;

import java.util.Set;

/**
 * Base interface for objects which handle different kinds of user verification.
 * It represents both external (eg. smartcard) and internal (device's secure area)
 * credentials.
 */
public interface Credential {

    /**
     * Unique identifier of the credential.
     * @return credential identifier
     */
    public String getId();
    /**
     * Set the {@code tag} for this credential. To retrieve the {@code tag} later
     * use {@code getTag}.
     * @param tag user-defined tag. Can be {@code null}
     */
    public void setTag(String tag);
    /**
     * Gets user-defined tag. The default value, set at creation, is {@code null}.
     * @return user-defined tag. Can be {@code null}
     * @see Credential#setTag(String)
     */
    public String getTag();
    /**
     * Sets user-defined name of the credential. It will be used as a credential's
     * description in UI.
     * @param name name of the credential
     */
    public void setName(String name);
    /**
     * Gets name of credential, which can be used as a description in UI.
     * @return credential's name
     * @see Credential#setName(String) 
     */
    public String getName();
    /**
     * Set the credential as a one being currently in use.
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if the credential
     * is already in the requested status.
     * @see Credential#deselect()
     * @return the result of request.
     */
    public Result<Void> select();
    /**
     * Revoke current {@code select} state of the credential.
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if the credential
     * is already not in the requested status.
     * @see Credential#select()
     */
    public void deselect();
    /**
     * Checks if credential is currently in {@code select} state.
     * @return {@code true} if credential is selected, {@code false} otherwise
     * @see Credential#select()
     */
    public boolean isSelected();
    /**
     * Access to credential's user verification manager.
     * @return instance of user verification manager
     */
    public UserVerificationManager getUserVerificationManager();
    /**
     * Access to credential's user verifications view.
     * @return instance of user verifications container
     */
    public UserVerifications getUserVerifications();
    /**
     * Returns list of user verification methods which are in used status.
     *  @return set of used user verification methods
     */
    public Set<String> getUserVerificationMethodsInUsedState();

    /**
     * Returns list of user verification methods which are supported by this {@code credential}. This
     * list is a subset of all methods supported by current version of SDK.
     * @return list of supported user verification methods
     */
    public Set<String> getSupportedUserVerificationMethods();
    /**
     * Destroys the {@code Credential} object. It can be used only before {@code Credential} is
     * inserted into an {@code Identity} object.
     * @return operation result
     */
    public Result<Void> destroy();
    
     /**
     * Returns the first user verification method found in used state.
     * @return the method which is in used state
     */
    public String getFirstUserVerificationMethodInUsedState();



}
