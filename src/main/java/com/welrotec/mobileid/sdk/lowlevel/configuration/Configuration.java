/*
 * Read-only settings made only of getters. They cover the activity-log capacity and the activity
 * types to leave out of logs, the Android application context, PIN and change-PIN rules, the terms
 * version and text, the credential policy, the timeout and PIN-attempt limit, and several boolean
 * switches.
 */
package com.welrotec.mobileid.sdk.lowlevel.configuration;

import android.content.Context;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.CredentialPolicy;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.ChangePinRule;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRule;

import java.util.List;

public interface Configuration {

    int getDefaultActivityLogCapacity();

    List<ActivityType> getActivityTypesToOmitFromLogs();

    Context getAndroidApplicationContext();

    boolean isSignatureRequiredForSuspendResumeUnregister();

    boolean isContextualInformationSupported();

    List<PinRule> getPinRules();

    List<ChangePinRule> getChangePinRules();

    int getTcsVersionCode();

    String getTcsText();

    boolean isLoa4AllowedInSoft();

    CredentialPolicy getCredentialPolicy();

    boolean isEventBusUsed();

    int getTimeout();

    /**
     * Server connection settings come from a separate ServerConfiguration object instead of flat
     * getters on this interface.
     */
    ServerConfiguration getServer();

    int getMaxPinAttemptsCount();

    boolean isAvoidCryptoEngineSelectionIfOnlyOne();

    boolean isDebuggerAllowed();

}
