/*
 * Supplies the fixed settings the low-level SDK reads: feature flags, the server configuration
 * given to the constructor, terms text from a raw resource, PIN rules and log options. Most
 * getters return constants. The PIN rule lists are built on first request and then reused. The
 * default log capacity is taken from the first entry of the capacity list in CustomizationImpl.
 */
package com.welrotec.mobileid.standaloneapplication;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welrotec.mobileid.sdk.highlevel.internal.utils.Utils;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigurationImpl implements Configuration {

    /**
     * Arrays.asList gives a fixed-size list, so callers of getActivityTypesToOmitFromLogs cannot
     * add or remove entries; the same instance is returned on every call.
     */
    @NonNull
    private static final List<ActivityType> OMIT_ACTIVITY_TYPES = Arrays.asList(
            ActivityType.UPDATE_IPMS_PUSH_PROFILE,
            ActivityType.CHANGE_USER_VERIFICATION);

    @NonNull
    private final Context mContext;

    /**
     * Filled by getPinRules on its first call; the initial capacity of eight leaves room beyond
     * the four rules added there.
     */
    @NonNull
    private final List<PinRule> mPinRules = new ArrayList<PinRule>(8);

    @NonNull
    private final List<ChangePinRule> mChangePinRules = new ArrayList<ChangePinRule>(8);

    @NonNull
    private final ServerConfiguration mServerConfiguration;

    public ConfigurationImpl(@NonNull final Context context, @NonNull final ServerConfiguration serverConfiguration) {
        super();
        mContext = context;
        mServerConfiguration = serverConfiguration;
    }

    @Override
    public boolean isEventBusUsed() {
        return true;
    }

    @Override
    public boolean isDebuggerAllowed() {
        return false;
    }

    @Override
    @NonNull
    public Context getAndroidApplicationContext() {
        return mContext;
    }

    @Override
    public boolean isAvoidCryptoEngineSelectionIfOnlyOne() {
        return true;
    }

    @Override
    public boolean isSignatureRequiredForSuspendResumeUnregister() {
        return false;
    }

    /**
     * Reads in the 'raw' text file of the terms and conditions.
     */
    @NonNull
    @Override
    public String getTcsText() {
        // Reads through getAndroidApplicationContext, so the context passed to the constructor is
        // the one used to open the raw resource.
        return Utils.readTextFile(
                this.getAndroidApplicationContext(),
                R.raw.terms_and_condtitions);
    }

    @Override
    public int getTcsVersionCode() {
        return 0;
    }

    @Override
    @NonNull
    public ServerConfiguration getServer() {
        return mServerConfiguration;
    }

    @Override
    public CredentialPolicy getCredentialPolicy() {
        return CredentialPolicy.SINGLE_CREDENTIAL;
    }

    @Override
    public int getMaxPinAttemptsCount() {
        return 3;
    }

    @Override
    @NonNull
    public List<PinRule> getPinRules() {
        // The list is filled only while empty, so repeated calls return the same list holding the
        // same four rules; a caller that clears it gets it refilled on the next call.
        if (mPinRules.isEmpty()) {
            mPinRules.add(new PinRuleLength(R.string.gto_mid_stand_pin_rule_length, 4, 8));
            mPinRules.add(new PinRuleUniform(R.string.gto_mid_stand_pin_rule_uniform));
            mPinRules.add(new PinRulePalindrome(R.string.gto_mid_stand_pin_rule_palindrome));
            mPinRules.add(new PinRuleSeries(R.string.gto_mid_stand_pin_rule_series));
        }

        return mPinRules;
    }

    @Override
    @NonNull
    public List<ChangePinRule> getChangePinRules() {
        if (mChangePinRules.isEmpty()) {
            // A single change rule, PinRuleIdentical, is added, again only while the list is
            // empty.
            mChangePinRules.add(new PinRuleIdentical(R.string.gto_mid_stand_pin_rule_identical));
        }

        return mChangePinRules;
    }

    @Override
    public boolean isContextualInformationSupported() {
        return true;
    }

    @Override
    public int getTimeout() {
        return 120;
    }

    @NonNull
    @Override
    public List<ActivityType> getActivityTypesToOmitFromLogs() {
        return OMIT_ACTIVITY_TYPES;
    }

    @Override
    public boolean isLoa4AllowedInSoft() {
        return true;
    }

    @Override
    public int getDefaultActivityLogCapacity() {
        // Entry 0 of the list built in CustomizationImpl has capacity 50, so the default is 50;
        // reordering that list changes this default.
        return CustomizationImpl.ACTIVITIES_LOG_CAPACITIES.get(0).mLogCapacity;
    }
}
