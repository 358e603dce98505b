package com.welrotec.mobileid.sdk.lowlevel.results;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;

import java.util.Set;

/**
 * Common interface for operation result. Every operation which is a part of Mobile ID API returns object
 * which implements this interface. 
 * @param <T> Type of data transported by operation result. Some operations return complex data.  
 */
public interface Result<T> {

    /**
     * Tells if operation completed successfully. In this case the value returned by 
     * {@link #getCode()} is not {@code null}.
     * @return {@code true} if operation completed successfully, otherwise {@code false}
     */
    public boolean isSuccess();
    /**
     * Tells if operation completed unsuccessfully. Exact reason depends on value returned by
     * {@link #getCode()} and {@link #getException()}.
     * @return {@code true} if operation failed, otherwise {@code false}
     */
    public boolean isFailure();

    /**
     * Returns result code of operation.
     * @return result code if operation completed successfully, otherwise {@code null}.
     */
    public ResultCode getCode();

    /**
     * Returns detailed message about the failure. Can return {@code null}.
     * @return details if operation failed, otherwise {@code null}.
     */
    public String getMessage();

    /**
     * Returns exception which caused the failure. Can return {@code null}.
     * @return exception
     */
    public Exception getException();

    /**
     * Returns data transported by the operation result.
     * @return data
     */
    public T getData();

    /**
     * Returns the keys of all user data attached to this result.
     * It can return empty set if there was no such data. The returned set cannot be modified.
     * @return set of all user data keys
     */
    public Set<String> getUserDataKeySet();

    /**
     * Returns user data object stored under given {@code key}.
     * Can return {@code null} if there is no such key with data.
     * @param <U> type of object returned
     * @param key key for the data
     * @return user data
     */
    public <U> U getUserData(String key);

}
