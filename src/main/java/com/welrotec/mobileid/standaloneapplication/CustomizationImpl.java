/*
 * Hands the high-level SDK the application version, the low-level configuration given to the
 * constructor and the list of activity-log capacity choices. Every screen component getter and
 * getPreferenceItems return null, so this class supplies no components or preference items of its
 * own. The capacity list is a static field shared with ConfigurationImpl, which reads its default
 * capacity from the first entry.
 */
package com.welrotec.mobileid.standaloneapplication;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.mobileid.sdk.highlevel.Customization;
import com.welrotec.mobileid.sdk.highlevel.components.FingerprintScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.MultiStepSignComponent;
import com.welrotec.mobileid.sdk.highlevel.components.PatternScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.PinScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.PollScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.PreferencesScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.PrivacyComponent;
import com.welrotec.mobileid.sdk.highlevel.components.ProgressScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.QrCodeScannerScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.RegisterScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.RegistrationRequestLoA3Component;
import com.welrotec.mobileid.sdk.highlevel.components.RequestLoA2Component;
import com.welrotec.mobileid.sdk.highlevel.components.ResultScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.ServiceStatusScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.SplashScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.TermsAndConditionsScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.components.UserActivitiesLogComponent;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItem;
import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;

public class CustomizationImpl implements Customization {

    /**
     * Filled once by the static initializer in the order 50, 25, 0, each paired with a string
     * resource. The order matters because ConfigurationImpl takes entry 0 as the default capacity.
     */
    @NonNull
    static final List<ActivitiesLogCapacityItem> ACTIVITIES_LOG_CAPACITIES = new ArrayList<ActivitiesLogCapacityItem>(3);

    static {
        ACTIVITIES_LOG_CAPACITIES.add(new ActivitiesLogCapacityItem(50, R.string.gto_mid_high_value_log_capacity_50));
        ACTIVITIES_LOG_CAPACITIES.add(new ActivitiesLogCapacityItem(25, R.string.gto_mid_high_value_log_capacity_25));
        ACTIVITIES_LOG_CAPACITIES.add(new ActivitiesLogCapacityItem(0, R.string.gto_mid_high_value_log_capacity_0));
    }

    @NonNull
    private final Configuration mConfiguration;

    public CustomizationImpl(@NonNull final Configuration configuration) {
        super();
        mConfiguration = configuration;
    }

    @NonNull
    @Override
    public String getApplicationVersion() {
        // Taken from BuildConfig.VERSION_NAME, so the reported version follows the build settings
        // rather than a value kept in this class.
        return BuildConfig.VERSION_NAME;
    }

    @NonNull
    @Override
    public Configuration getConfiguration() {
        return mConfiguration;
    }

    /**
     * This getter and each component getter below it, through getTermsScreenComponent, return
     * null.
     */
    @Override
    public ProgressScreenComponent getProgressComponent() {
        return null;
    }

    @Override
    public SplashScreenComponent getSplashScreenComponent() {
        return null;
    }

    @Override
    public ResultScreenComponent getResultScreenComponent() {
        return null;
    }

    @Override
    public QrCodeScannerScreenComponent getQrCodeScannerScreenComponent() {
        return null;
    }

    @Override
    public PopCodeScreenComponent getPopCodeScreenComponent() {
        return null;
    }

    @Override
    public PollScreenComponent getPollScreenComponent() {
        return null;
    }

    @Override
    public RegisterScreenComponent getRegisterScreenComponent() {
        return null;
    }

    @Override
    public FingerprintScreenComponent getFingerprintScreenComponent() {
        return null;
    }

    @Override
    public RegistrationRequestLoA3Component getRegistrationRequestLoA3Component() {
        return null;
    }

    @Override
    public PinScreenComponent getPinScreenComponent() {
        return null;
    }

    @Override
    public PreferencesScreenComponent getPreferencesScreenComponent() {
        return null;
    }

    @Override
    public RequestLoA2Component getRegistrationRequestLoA2Component() {
        return null;
    }

    @Override
    public MultiStepSignComponent getMultiStepSignComponent() {
        return null;
    }

    @Override
    public PatternScreenComponent getPatternScreenComponent() {
        return null;
    }

    @Override
    public UserActivitiesLogComponent getUserActivitiesLogComponent() {
        return null;
    }

    @Override
    public PrivacyComponent getPrivacyComponent() {
        return null;
    }

    @Override
    public ServiceStatusScreenComponent getServiceStatusScreenComponent() {
        return null;
    }

    @Override
    public TermsAndConditionsScreenComponent getTermsScreenComponent() {
        return null;
    }

    @Nullable
    @Override
    public List<PreferenceItem> getPreferenceItems() {
        // Marked @Nullable and returns null, so no preference items are supplied.
        return null;
    }

    @NonNull
    @Override
    public List<ActivitiesLogCapacityItem> getActivitiesLogCapacityItems() {
        // Returns the shared static list itself, not a copy. A caller that changes it also changes
        // what ConfigurationImpl reads as the default capacity.
        return ACTIVITIES_LOG_CAPACITIES;
    }
}
