package com.welrotec.mobileid.sdk.lowlevel.settings;

import android.os.Handler;

/**
 * Interface used to access local settings. Values are read and set directly on the
 * SettingsManager object, while writing them to the storage is done asynchronously
 * by a call to {@link SettingsManager#save()}, whose result is delivered to the
 * added callbacks.
 */
public interface SettingsManager {

    /**
     * Saves settings to storage. The {@link SettingsCallback} implementation
     * is supplied asynchronously.
     * @throws IllegalStateException if there is no callback added using 
     * {@link #addCallback(SettingsCallback, android.os.Handler)}
     */
    public void save();
    /**
     * Adds {@link SettingsCallback}. The {@code callback} is called on thread associated  
     * with {@code handler}. If the {@code handler} is {@code null} the {@code callback} is called on 
     * arbitrary thread.
     * NOTE: For all methods of {@code callback} the SDK guarantees that any later call will 
     * happen after the former returns.
     * Callbacks will be called in the same order as they were added.
     * @param callback new callback to add
     * @param handler handler using which threading can be managed
     */
    public void addCallback(SettingsCallback callback, Handler handler);
    /**
     * Removes previously added callback. If the {@code callback} was not added before 
     * it does nothing. Callback is identified using a call to {@code equals(Object)} on 
     * previously added callbacks.  
     * @param callback callback instance to remove
     */
    public void removeCallback(SettingsCallback callback);

    /**
     * Throws away all TCS which are already present. If there are no TCS fetched they will be 
     * fetched again, even if it is needed only to throw them away. 
     */
    public void revokeTcs();
    /**
     * Sets capacity of internal activity log. Passing capacity less than (or equal to) the 
     * current activity log length simply truncates the log (old elements go first). This 
     * operation doesn't involve any I/O.
     * @param capacity capacity of the log, cannot be less than 0
     * @throws IllegalArgumentException if {@code capacity} is less than 0
     */
    public void setActivityLogCapacity(int capacity);
    /**
     * Returns capacity of current activity log. This operation doesn't involve any I/O.
     * @return capacity of activity log
     * @see SettingsManager#setActivityLogCapacity(int) 
     */
    public int getActivityLogCapacity();
    /**
     * Sets polling timeout for the wearable. This operation doesn't involve any I/O.
     * @param timeoutMs number of milliseconds for timeout
     * @throws IllegalArgumentException if {@code timeoutMs} is less than 1
     */
    public void setPollTimeoutMs(long timeoutMs);
    /**
     * Returns polling timeout for the wearable. This operation doesn't involve any I/O.
     * @return number of milliseconds for timeout
     */
    public long getPollTimeoutMs();
    /**
     * Gets user's account identifier.
     * @return user's account identifier
     * @throws com.welrotec.mobileid.sdk.api.exceptions.ApiUsageException if there is no 
     * user identifier set on device.
     */
    public String getUserId();

    /**
     * Stores a flag or value string.
     * @param key key to identify this value with
     * @param value value to store
     */
    public void setCustomStr(String key, String value);
    /**
     * Gets stored flag or value
     * @param key key to identify the value with
     * @return value stored under {@code key} or {@code null} if nothing stored
     */
    public String getCustomStr(String key);
    /**
     * Stores a flag or value integer.
     * @param key key to identify this value with
     * @param value flag or value to store
     */
    public void setCustomInt(String key, Integer value);
    /**
     * Gets stored flag or value
     * @param key key to identify the value with
     * @return value stored under {@code key} or {@code null} if nothing stored
     */
    public Integer getCustomInt(String key);

}
