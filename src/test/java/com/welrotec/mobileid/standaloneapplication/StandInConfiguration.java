package com.welrotec.mobileid.standaloneapplication;

import android.content.Context;

import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;
import com.welrotec.mobileid.sdk.lowlevel.configuration.ServerConfiguration;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.CredentialPolicy;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.ChangePinRule;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRule;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleIdentical;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleLength;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRulePalindrome;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleSeries;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleUniform;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Test side: ConfigurationImpl's values, for as long as ConfigurationImpl does not compile (it reads
 * the T&C text through the high level's Utils).
 */
final class StandInConfiguration implements Configuration {
    private final Context context;
    private final ServerConfiguration server = new ServerConfigurationImpl();

    StandInConfiguration(Context context) {
        this.context = context;
    }

    public boolean isEventBusUsed() { return true; }
    public boolean isDebuggerAllowed() { return false; }
    public Context getAndroidApplicationContext() { return context; }
    public boolean isAvoidCryptoEngineSelectionIfOnlyOne() { return true; }
    public boolean isSignatureRequiredForSuspendResumeUnregister() { return false; }
    public String getTcsText() {
        return new Scanner(context.getResources().openRawResource(R.raw.terms_and_condtitions), "UTF-8").useDelimiter("\\A").next();
    }
    public int getTcsVersionCode() { return 0; }
    public ServerConfiguration getServer() { return server; }
    public CredentialPolicy getCredentialPolicy() { return CredentialPolicy.SINGLE_CREDENTIAL; }
    public int getMaxPinAttemptsCount() { return 3; }
    public List<PinRule> getPinRules() {
        return Arrays.<PinRule>asList(new PinRuleLength(R.string.gto_mid_stand_pin_rule_length, 4, 8),
                new PinRuleUniform(R.string.gto_mid_stand_pin_rule_uniform),
                new PinRulePalindrome(R.string.gto_mid_stand_pin_rule_palindrome),
                new PinRuleSeries(R.string.gto_mid_stand_pin_rule_series));
    }
    public List<ChangePinRule> getChangePinRules() {
        return Collections.<ChangePinRule>singletonList(new PinRuleIdentical(R.string.gto_mid_stand_pin_rule_identical));
    }
    public boolean isContextualInformationSupported() { return true; }
    public int getTimeout() { return 120; }
    public List<ActivityType> getActivityTypesToOmitFromLogs() {
        return Arrays.asList(ActivityType.UPDATE_IPMS_PUSH_PROFILE, ActivityType.CHANGE_USER_VERIFICATION);
    }
    public boolean isLoa4AllowedInSoft() { return true; }
    public int getDefaultActivityLogCapacity() { return CustomizationImpl.ACTIVITIES_LOG_CAPACITIES.get(0).mLogCapacity; }
}
