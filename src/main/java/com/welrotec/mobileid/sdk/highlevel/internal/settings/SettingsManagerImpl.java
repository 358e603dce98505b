/*
 * Exposes the SDK settings to the high-level layer through a lazily created singleton that
 * forwards nearly every call to the low-level settings manager, which it fetches once from
 * MidLowLevelSdkContext. It also keeps two values of its own, the preferred POP method and the
 * push-notification flag, under two private keys in the low-level custom string and integer
 * stores. The public custom setters refuse to write those two keys.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.settings;

import android.os.Handler;

import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.settings.SettingsManager;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.settings.SettingsCallback;

public final class SettingsManagerImpl implements SettingsManager {

    /**
     * Reserved keys: only the dedicated setters below can write them, because setCustomInt and
     * setCustomStr reject both names.
     */
    private static final String KEY_PREFERRED_POP_METHOD="gto.mobileid.sdk.preferred_method";
    private static final String KEY_PUSH_NOTIFICATIONS="gto.mobileid.sdk.push_notifications";

    /**
     * Built on the first getInstance call and then reused; the synchronized getter stops two
     * threads from creating two instances.
     */
    private static SettingsManager sInstance;
    private final com.welrotec.mobileid.sdk.lowlevel.settings.SettingsManager mLowSettings;

    private SettingsManagerImpl() {
        // The low-level service must be ready before the first getInstance call, because the
        // constructor asks it for its settings manager.
        mLowSettings=MidLowLevelSdkContext.getService().getSettingsManager();
    }

    public static synchronized SettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsManagerImpl();
        }
        return sInstance;
    }

    @Override
    public void setPreferredPopMethod(PopCodeScreenComponent.METHOD method) {
        // Stores the constant's name, so QR_SCAN is saved as the string "QR_SCAN"; a null method
        // throws NullPointerException here.
        mLowSettings.setCustomStr(KEY_PREFERRED_POP_METHOD, method.name());
    }

    @Override
    public PopCodeScreenComponent.METHOD getPreferredPopMethod() {
        String currentString= mLowSettings.getCustomStr(KEY_PREFERRED_POP_METHOD);
        // If nothing is stored, or the name matches no constant and valueOf throws
        // IllegalArgumentException, the method falls through to the QR_SCAN default.
        if (currentString!=null) try {
            return PopCodeScreenComponent.METHOD.valueOf(currentString);
        } catch(IllegalArgumentException ignore) {

        }
        return PopCodeScreenComponent.METHOD.QR_SCAN;
    }

    @Override
    public void setPushNotificationsSetting(boolean enabled){
        // Saved as 1 when enabled and 0 when disabled.
        mLowSettings.setCustomInt(KEY_PUSH_NOTIFICATIONS, enabled? 1:0);
    }

    @Override
    public boolean arePushNotificationsEnabled() {
        Integer value=mLowSettings.getCustomInt(KEY_PUSH_NOTIFICATIONS);
        // An unset value counts as enabled: null gives true, 0 gives false and 1 gives true. The
        // null test runs first, so unboxing never sees null.
        return value==null||value>0;
    }

    @Override
    public void addCallback(SettingsCallback callback, Handler handler){
        mLowSettings.addCallback(callback, handler);
    }
    @Override
    public void removeCallback(SettingsCallback callback){
        mLowSettings.removeCallback(callback);
    }
    @Override
    public void setPollTimeoutMs(long millis){
        mLowSettings.setPollTimeoutMs(millis);
    }
    @Override
    public long getPollTimeoutMs(){
        return mLowSettings.getPollTimeoutMs();
    }
    @Override
    public int getActivityLogCapacity(){
        return mLowSettings.getActivityLogCapacity();
    }
    @Override
    public void setActivityLogCapacity(int capacity){
        mLowSettings.setActivityLogCapacity(capacity);
    }
    @Override
    public void revokeTcs(){
        mLowSettings.revokeTcs();
    }
    @Override
    public void save(){
        mLowSettings.save();
    }
    @Override
    public String getUserId(){
        return mLowSettings.getUserId();
    }
    @Override
    public Integer getCustomInt(String key){
        return mLowSettings.getCustomInt(key);
    }
    @Override
    public void setCustomInt(String key, Integer value){
        // Both reserved keys are refused for either type, so a custom int cannot be stored under
        // the POP method key either.
        if (KEY_PREFERRED_POP_METHOD.equals(key)||KEY_PUSH_NOTIFICATIONS.equals(key)) throw new IllegalArgumentException("Reserved key for internal implementation");

        mLowSettings.setCustomInt(key, value);
    }
    @Override
    public String getCustomStr(String key){
        return mLowSettings.getCustomStr(key);
    }
    @Override
    public void setCustomStr(String key, String value){
        if (KEY_PREFERRED_POP_METHOD.equals(key)||KEY_PUSH_NOTIFICATIONS.equals(key)) throw new IllegalArgumentException("Reserved key for internal implementation");

        mLowSettings.setCustomStr(key, value);
    }
}
