/*
 * Drives the SDK's screens and flows once obtained from MidHighLevelSdkContext.getPresenter. It
 * covers lifecycle through resume and suspend, and navigation to the log, preferences, root and
 * service-status screens. It also covers activity callbacks, registration, polling and
 * unregistering, access to the preference and settings managers, and dictionaries that turn keys
 * into text.
 */
package com.welrotec.mobileid.sdk.highlevel;

import com.welrotec.mobileid.sdk.highlevel.callbacks.MidActivityCallback;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferencesManager;
import com.welrotec.mobileid.sdk.highlevel.settings.SettingsManager;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;

public interface Presenter
{
    void resume();

    void suspend();

    void showActivityLog();

    void showPreferences();

    void exitPreferences();

    void showRootScreen();

    void addActivityCallback(MidActivityCallback midActivityCallback);

    void removeActivityCallback(MidActivityCallback midActivityCallback);

    void register();

    void pollServer();

    void changeUserVerification();

    void requestCompleted();

    void unregister();

    PreferencesManager getPreferencesManager();

    SettingsManager getSettingsManager();

    void showServiceStatus();

    Credential getMostChangeableCredential(boolean includeKeys);

    /**
     * These four each return a dictionary for one fixed key type: String, ResultCode,
     * ActivityStatus or ActivityType. The generic getHumanDictionary below takes the key class
     * instead.
     */
    HumanDictionary<String> getAndInitHumanDictionaryForStrings();

    HumanDictionary<ResultCode> getAndInitHumanDictionaryForResultCode();

    HumanDictionary<ActivityStatus> getAndInitHumanDictionaryForActivityStatus();

    HumanDictionary<ActivityType> getAndInitHumanDictionaryForActivityType();

    <KEY> HumanDictionary<KEY> getHumanDictionary(final Class<KEY> keyClass);
}
