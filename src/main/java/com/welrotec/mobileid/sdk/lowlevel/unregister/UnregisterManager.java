package com.welrotec.mobileid.sdk.lowlevel.unregister;

import android.os.Handler;

/**
 * Unregisters the SDK from the backend asynchronously and delivers the result to added callbacks.
 * At least one callback must be added before unregister is called, otherwise it throws
 * IllegalStateException.
 */
public interface UnregisterManager {

    /**
     * Unregisters SDK from the Mobile ID backend. Method is asynchronous.
     * The {@link UnregistrationCallback} implementation is supplied asynchronously.
     * @throws java.lang.IllegalStateException if there is no callback added using 
     * {@link #addCallback(UnregistrationCallback, android.os.Handler)}
     */
    public void unregister();


    /**
     * Adds {@link UnregistrationCallback}. The {@code callback} is called on thread associated  
     * with {@code handler}. If the {@code handler} is {@code null} the {@code callback} is called on 
     * arbitrary thread.
     * NOTE: For all methods of {@code callback} the SDK guarantees that any later call will 
     * happen after the former returns.
     * Callbacks will be called in the same order as they were added.
     * @param callback new callback to add
     * @param handler handler using which threading can be managed
     */
    public void addCallback(UnregistrationCallback callback, Handler handler);

    /**
     * Removes previously added callback. If the {@code callback} was not added before 
     * it does nothing. Callback is identified using a call to {@code equals(Object)} on 
     * previously added callbacks.  
     * @param callback callback instance to remove
     */
    public void removeCallback(UnregistrationCallback callback);

}
