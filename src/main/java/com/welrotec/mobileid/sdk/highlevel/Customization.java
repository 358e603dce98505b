/*
 * Declares what an app supplies to set up the high-level SDK, and is the object that
 * MidHighLevelSdkContext.configure hands to the internal context. It covers the low-level
 * Configuration, the activity-log capacity choices, the preference items, an application version
 * string and one component object for each screen or step. The interface holds no state, so each
 * implementation decides what its getters return.
 */
package com.welrotec.mobileid.sdk.highlevel;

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

import java.util.List;

public interface Customization
{
    /**
     * Immutable pair of a log capacity and an int string id. Both fields are public and final and
     * are set only by the constructor.
     */
    public static class ActivitiesLogCapacityItem
    {
        public final int mLogCapacity;

        public final int mStringId;

        public ActivitiesLogCapacityItem(int logCapacity, int stringId)
        {
            mLogCapacity = logCapacity;
            mStringId = stringId;
        }
    }

    Configuration getConfiguration();

    /**
     * Each list element is one capacity option with its string id, built as an
     * ActivitiesLogCapacityItem.
     */
    List<ActivitiesLogCapacityItem> getActivitiesLogCapacityItems();

    List<PreferenceItem> getPreferenceItems();

    /**
     * A plain string supplied by the app, separate from the SDK version reported by
     * MidHighLevelSdkContext.getVersion.
     */
    String getApplicationVersion();

    /**
     * The getters from here to the end each return one component type from the components package.
     * They span splash, privacy and terms, registration, the verification screens, polling,
     * status, preferences, results, progress and the activity log.
     */
    SplashScreenComponent getSplashScreenComponent();

    PrivacyComponent getPrivacyComponent();

    TermsAndConditionsScreenComponent getTermsScreenComponent();

    RegisterScreenComponent getRegisterScreenComponent();

    RequestLoA2Component getRegistrationRequestLoA2Component();

    RegistrationRequestLoA3Component getRegistrationRequestLoA3Component();

    MultiStepSignComponent getMultiStepSignComponent();

    FingerprintScreenComponent getFingerprintScreenComponent();

    PatternScreenComponent getPatternScreenComponent();

    PinScreenComponent getPinScreenComponent();

    PopCodeScreenComponent getPopCodeScreenComponent();

    ServiceStatusScreenComponent getServiceStatusScreenComponent();

    QrCodeScannerScreenComponent getQrCodeScannerScreenComponent();

    PollScreenComponent getPollScreenComponent();

    PreferencesScreenComponent getPreferencesScreenComponent();

    ResultScreenComponent getResultScreenComponent();

    ProgressScreenComponent getProgressComponent();

    UserActivitiesLogComponent getUserActivitiesLogComponent();
}
