package com.welrotec.mobileid.sdk.highlevel.settings;

import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;

/**
 * 
 * <h1>SettingsManager</h1>
 * 
 * Extension of the Settings Manager
 *
 */
public interface SettingsManager extends com.welrotec.mobileid.sdk.lowlevel.settings.SettingsManager {

    /**
     * Get the user's prefered screen lock method
     * @see PopCodeScreenComponent.METHOD
     * @return {@link com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent.METHOD}
     */
    PopCodeScreenComponent.METHOD getPreferredPopMethod();

    /**
     * Store the user's prefered  screen lock method
     * @param method {@link com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent.METHOD}
     */
    void setPreferredPopMethod(PopCodeScreenComponent.METHOD method);

    /**
     * Check if push notifications are enabled on the device
     * @return true if enabled, false otherwise
     */
    boolean arePushNotificationsEnabled();

    /**
     * Set if push notificaftions are enabled on the device
     * @param enabled true if enabled, false otherwise
     */
    void setPushNotificationsSetting(boolean enabled);

}
