/*
 * Acts as the high-level SDK presenter: it turns user actions into calls on the low-level service
 * managers and chooses which screen component to show from the current service status. Flow ids
 * are kept in a static list that works like a breadcrumb trail: newFlow starts a trail, addFlow
 * extends it, and getFlowTitle reads the newest entry that has a title. Deep-link data arrives
 * through processDeepLinkIntent, and tryPollServerIfDeepLink turns it into a register or poll call
 * once the service allows it; until then the root-screen request stays pending. Human dictionaries
 * and UI components are created lazily and cached per instance, with customization components
 * taking priority over the defaults.
 */
package com.welrotec.mobileid.sdk.highlevel.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.welrotec.mobileid.sdk.highlevel.Customization;
import com.welrotec.mobileid.sdk.highlevel.HumanDictionary;
import com.welrotec.mobileid.sdk.highlevel.Presenter;
import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.callbacks.MidActivityCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.PollScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.RegisterScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.ResultScreenCallback;
import com.welrotec.mobileid.sdk.highlevel.callbacks.ServiceStatusScreenCallback;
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
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultFingerprintScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultMultiStepSignComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPatternScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPinScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPollScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPopCodeScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPreferencesScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultPrivacyComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultProgressScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultQrCodeScannerScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultRegisterScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultRegistrationRequestLoA3Component;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultRequestLoA2Component;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultResultScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultServiceStatusScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultSplashScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultTermsAndConditionsScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.components.DefaultUserActivitiesLogComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.BaseFlowCompatActivity;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.FlowId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.preferences.PreferencesManagerImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.settings.SettingsManagerImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.ContextUtils;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.HumanDictionaryDefaults;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.HumanDictionaryEnumImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.HumanDictionaryImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.utils.ToastManager;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferencesManager;
import com.welrotec.mobileid.sdk.highlevel.settings.SettingsManager;
import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.Service;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAbortable;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginManager;
import com.welrotec.mobileid.sdk.lowlevel.operation.OperationManager;
import com.welrotec.mobileid.sdk.lowlevel.register.RegistrationManager;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;
import com.welrotec.mobileid.sdk.lowlevel.unregister.UnregisterManager;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of presenter.
 */
public class PresenterImpl implements Presenter {

    /**
     * Resolved once, when the class is initialised, so the low-level service must already be
     * available the first time this class is loaded. The manager constants below are taken from it
     * at the same moment.
     */
    protected static final Service SERVICE = MidLowLevelSdkContext.getService();

    protected static final LoginManager LOGIN_MANAGER = SERVICE.getLoginManager();

    protected static final RegistrationManager REGISTRATION_MANAGER =
            SERVICE.getRegisterManager();

    protected static final OperationManager OPERATION_MANAGER =
            SERVICE.getOperationManager();

    protected static final UnregisterManager UNREGISTER_MANAGER =
            SERVICE.getUnregisterManager();

    /**
     * Raised by showRootScreen and tryPollServerIfDeepLink whenever the service is not logged in
     * or not ready for interaction, so the root screen can be requested again later.
     * showRootScreen clears it once the status is ready.
     */
    public static boolean sRootScreenRequestPending = false;

    public static UiId sUiIdToLaunch = UiId.UNKNOWN;

    /**
     * Raised by abortEvent and abortEventAsSpam before they call into the event.
     */
    public static boolean sIsAborting = false;

    /**
     * Raised by login right after the login request has been issued.
     */
    public static boolean sIsLogging = false;

    /**
     * Set while the preferences screen is open. While it is set, showRootScreen reopens
     * preferences instead of the poll or register screen.
     */
    public static boolean sIsInPreferences = false;

    /**
     * A pending completion event; requestCompleted proceeds with it once and then drops it.
     */
    public static EventCompleted sEventCompleted;

    /**
     * Upper bound for the flow trail in addFlow. Once 200 ids are stored, further addFlow calls
     * are ignored until newFlow clears the list.
     */
    private static final int MAXIMUM_FLOW_LIST_SIZE = 200;

    /**
     * Marker key in mDeepLinkData. Its presence, not its value, tells tryPollServerIfDeepLink that
     * a deep link still waits to be acted on.
     */
    private static final String KEY_DEEP_LINK_READY_TO_PROCESS = "gto.mobileid.sdk.deep_link_ready_to_process";

    private final Context mAndroidContext;

    /**
     * One dictionary per key class. Whichever getter first creates the entry for a class decides
     * its implementation and whether defaults were loaded.
     */
    private final Map<Class, HumanDictionary> mHumanDictionaries = new HashMap<>(32);

    /**
     * Holds the deep link's last path segment under the URL host key, plus the ready marker.
     * Entries are removed as they are consumed.
     */
    private final Map<String, String> mDeepLinkData = new HashMap<>();

    /**
     * Static flow trail shared by every presenter instance. The last element is the most recent
     * step, and getFlowTitle reads it from the end backwards.
     */
    private static final List<FlowId> sFlowIds = new ArrayList<>(20);

    /**
     * Stays null until the first updateOrientationChanged call, so that first call never counts as
     * a change.
     */
    private static Integer sCurrentConfiguration = null;

    /**
     * Latched by updateOrientationChanged and cleared by getAndClearConfigurationChange, so each
     * change is reported once.
     */
    private static boolean sIsConfigurationChanged = false;

    private PreferencesManager mPreferencesManager = null;

    private ResultScreenComponent mResultScreenComponent = null;

    /**
     * Chooses how a successful operation is confirmed: on the result screen component or with a
     * short toast.
     */
    public enum SUCCESS_VISIBILITY {RESULT_COMPONENT, TOAST}

    private SUCCESS_VISIBILITY mSuccessVisibility = SUCCESS_VISIBILITY.RESULT_COMPONENT;

    /**
     * String resource id for the success toast. It is only set by setSuccessVisibilityLevelToast
     * and keeps its last value after the mode returns to RESULT_COMPONENT.
     */
    private int mSuccessToastMessageId = 0;

    private PopCodeScreenComponent mPopCodeScreenComponent = null;

    private SplashScreenComponent mSplashScreenComponent = null;

    private ProgressScreenComponent mProgressScreenComponent = null;

    private PollScreenComponent mPollScreenComponent = null;

    private ServiceStatusScreenComponent mServiceStatusScreenComponent = null;

    private RegisterScreenComponent mRegisterScreenComponent = null;

    private PreferencesScreenComponent mPreferencesScreenComponent = null;

    private RequestLoA2Component mRequestLoA2Component = null;

    private MultiStepSignComponent mMultiStepSignComponent = null;

    private FingerprintScreenComponent mFingerprintScreenComponent = null;

    private PinScreenComponent mPinScreenComponent = null;

    private PatternScreenComponent mPatternScreenComponent = null;

    private QrCodeScannerScreenComponent mQrCodeScannerScreenComponent = null;

    private UserActivitiesLogComponent mUserActivitiesLogComponent = null;

    private PrivacyComponent mPrivacyComponent = null;

    private TermsAndConditionsScreenComponent mTermsAndConditionsScreenComponent = null;

    private RegistrationRequestLoA3Component mRegistrationRequestLoA3Component = null;

    private final Customization mCustomization;

    /**
     * Creates the presenter for the given customization.
     */
    public PresenterImpl(Customization customization) {
        mCustomization = customization;
        // The application context comes from the customization's configuration, so the
        // customization must already be configured when the presenter is built.
        mAndroidContext = mCustomization.getConfiguration().getAndroidApplicationContext();
    }

    @Override
    public void changeUserVerification() {
        // An IllegalStateException raised while starting the change flow is turned into a short
        // failure toast instead of being propagated.
        try {
            newFlow(FlowId.CHANGE_METHOD);
            SERVICE.getChangeUserVerificationManager().changeUserVerification();
        } catch (IllegalStateException exception) {
            ToastManager.showToast(getAndroidApplicationContext(), R.string.gto_mid_high_verification_failed,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns null when the service is logged out, when no user verification manager exists, or
     * when the manager reports no credentials. The caller can therefore rely on a non-null result
     * having at least one element.
     */
    private List<Credential> getNonemptyListOfCredentials() {
        final List<Credential> listOfCredentials;
        if (Status.LOGGED_OUT == SERVICE.getStatus()) {
            listOfCredentials = null;
        } else {
            final UserVerificationManager userVerificationManager = SERVICE.getUserVerificationManager();
            listOfCredentials = ((null == userVerificationManager) ? null : userVerificationManager.getListOfCredentials());
            if ((null != userVerificationManager) && listOfCredentials.isEmpty()) {
                return null;
            }
        }
        return listOfCredentials;
    }

    /**
     * Returns the first credential that has a used verification method and either holds two or
     * more verifications or lets the used one change its value. If none qualifies and
     * useFirstIfNoOther is true, it falls back to the last credential that had a used method, or
     * to the first credential when none had one. For example, with credentials A (no used method)
     * and B (used method, one verification that cannot change), the result is B. With the flag
     * false, the result is null.
     */
    @Override
    public Credential getMostChangeableCredential(final boolean useFirstIfNoOther) {
        final List<Credential> listOfCredentials = getNonemptyListOfCredentials();
        if (null != listOfCredentials) {
            // Fallback for when no credential in the loop has a used method.
            Credential result = listOfCredentials.get(0);
            for (final Credential credential : listOfCredentials) {
                final String usedUserVerificationMethod = credential.getFirstUserVerificationMethodInUsedState();
                if (null != usedUserVerificationMethod) {
                    final UserVerifications userVerifications = credential.getUserVerifications();
                    // Two or more verifications qualify the credential at once, without looking at
                    // whether the used method supports a value change.
                    if (2 <= userVerifications.getCount()) {
                        return credential;
                    } else {
                        final UserVerification userVerification = userVerifications.locateUserVerification(usedUserVerificationMethod);
                        if ((null != userVerification) && userVerification.isValueChangeSupported()) {
                            return credential;
                        } else {
                            // Remembered as the fallback; a later credential that qualifies still
                            // returns straight away.
                            result = credential;
                        }
                    }
                }
            }
            // Even when a fallback was found, it is discarded unless the caller asked for it.
            if (!useFirstIfNoOther) {
                result = null;
            }
            return result;
        }
        return null;
    }

    @Override
    public void pollServer() {
        OPERATION_MANAGER.pollServer();
    }

    @Override
    public void register() {
        REGISTRATION_MANAGER.register();
    }

    @Override
    public void resume() {
    }

    @Override
    public void showActivityLog() {
        newFlow(FlowId.RECENT_ACTIVITY);
        SERVICE.getActivityLogsManager().retrieveActivityLogs();
    }

    @Override
    public void showServiceStatus() {
        // Starts a new trail at SERVICE_STATUS. The callbacks append their step, so the trail
        // reads, for example, SERVICE_STATUS then SERVICE_STATUS_UNREGISTER when getFlowTitle
        // runs.
        newFlow(FlowId.SERVICE_STATUS);
        getServiceStatusScreenComponent().show(new ServiceStatusScreenCallback() {

            @Override
            public void onUnregister() {
                addFlow(FlowId.SERVICE_STATUS_UNREGISTER);
                unregister();
            }

            @Override
            public void onRegister() {
                addFlow(FlowId.REGISTRATION);
                register();
            }
        });
    }

    /**
     * Decides the landing screen from the login and service state. If logged in and ready, a
     * waiting deep link takes priority; otherwise it shows preferences if they were open, the poll
     * screen when the status is READY, and the register screen in any other case. If logged out,
     * it starts login. Any other state only marks the request as pending.
     */
    @Override
    public void showRootScreen() {
        final Status status = SERVICE.getStatus();
        if (LOGIN_MANAGER.isLoggedIn()) {
            // Records that the request could not be served yet because the service is not ready
            // for interaction.
            sRootScreenRequestPending = !status.isReadyForInteraction();
            if (!sRootScreenRequestPending) {
                // When a deep link is waiting, this returns true and the deep link alone decides
                // what happens next. No root screen is shown in that case.
                if (!tryPollServerIfDeepLink()) {
                    // Passing null clears the trail without adding a first entry.
                    newFlow(null);
                    if (sIsInPreferences) {
                        showPreferences();
                    } else if (Status.READY.equals(status)) {
                        getPollScreenComponent().show(new PollScreenCallback() {
                            @Override
                            public void onPollServer() {
                                pollServer();
                            }
                        });
                    } else {
                        getRegisterScreenComponent().show(new RegisterScreenCallback() {
                            @Override
                            public void onRegister() {
                                register();
                            }
                        });
                    }
                }
            }
        } else if (Status.LOGGED_OUT.equals(status)) {
            login();
        } else {
            sRootScreenRequestPending = true;
        }
    }

    @Override
    public void suspend() {
    }

    @Override
    public void unregister() {
        UNREGISTER_MANAGER.unregister();
    }

    /**
     * Proceeding and then nulling the field makes a second call a no-op until a new event is
     * stored.
     */
    @Override
    public void requestCompleted() {
        if (null != sEventCompleted) {
            sEventCompleted.proceed();
            sEventCompleted = null;
        }
    }

    /**
     * Shows the splash screen before the login request, so something is visible while login runs.
     */
    public void login() {
        getSplashScreenComponent().show();
        LOGIN_MANAGER.login();
        sIsLogging = true;
    }

    /**
     * Reads and removes the value for a key, so a deep-link value is returned only once. A null
     * key clears every stored entry, including the ready marker, and returns null.
     */
    public String findInDeepLinkAndConsume(final String key) {
        String result = null;
        if (null == key) {
            mDeepLinkData.clear();
        } else {
            result = mDeepLinkData.remove(key);
        }
        return result;
    }

    /**
     * Accepts the intent only when its URI authority equals the host string resource and it has a
     * last path segment. The data is then stored and handled at once if the service state allows
     * it. Any other URI leaves the stored data unchanged.
     */
    public void processDeepLinkIntent(final Intent intent) {
        final String uriHost = ContextUtils.getString(R.string.gto_mid_url_host);
        final Uri uri = intent.getData();
        final String uriHostFromIntent = uri.getAuthority();
        final String uriQueryFromIntent = uri.getLastPathSegment();
        if ((null != uriQueryFromIntent) && uriHost.equals(uriHostFromIntent)) {
            // Keyed by the host, so findInDeepLinkAndConsume with the host string retrieves this
            // segment.
            mDeepLinkData.put(uriHostFromIntent, uriQueryFromIntent);
            mDeepLinkData.put(KEY_DEEP_LINK_READY_TO_PROCESS, Boolean.TRUE.toString());
            tryPollServerIfDeepLink();
        }
    }

    /**
     * Runs a waiting deep link: register when the service is INACTIVE, poll the server when it is
     * READY. In any other state it marks the root request pending and starts login if logged out.
     * The ready marker is removed only when an action ran, so a deferred link is retried on the
     * next call. The return value is true whenever a link was waiting, even if its action was
     * deferred.
     */
    public boolean tryPollServerIfDeepLink() {
        final boolean readyToProcess = (null != mDeepLinkData.get(KEY_DEEP_LINK_READY_TO_PROCESS));
        if (readyToProcess) {
            final Status status = SERVICE.getStatus();
            if (Status.INACTIVE.equals(status)) {
                mDeepLinkData.remove(KEY_DEEP_LINK_READY_TO_PROCESS);
                register();
            } else if (Status.READY.equals(status)) {
                mDeepLinkData.remove(KEY_DEEP_LINK_READY_TO_PROCESS);
                pollServer();
            } else {
                // The marker is kept here on purpose, so the same deep link is picked up again
                // later.
                sRootScreenRequestPending = true;
                if (Status.LOGGED_OUT.equals(status)) {
                    login();
                }
            }
        }
        return readyToProcess;
    }

    public Context getAndroidApplicationContext() {
        return mAndroidContext;
    }

    /**
     * Passes the inverted flag as useFirstIfNoOther. With the flag false, a fallback credential is
     * accepted; with the flag true, only a credential that qualifies as changeable counts, and
     * otherwise the result is null.
     */
    public String getFirstUserVerificationMethodInUsedState(final boolean ignoreSpecAsFromJava) {
        final Credential mostUsefulCredential = getMostChangeableCredential(!ignoreSpecAsFromJava);
        return ((null == mostUsefulCredential) ? null : mostUsefulCredential.getFirstUserVerificationMethodInUsedState());
    }

    @Override
    public void showPreferences() {
        // Confirmations inside preferences are shown as a toast rather than on a result screen.
        newFlow(FlowId.PREFERENCES);
        setSuccessVisibilityLevelToast(R.string.gto_mid_high_text_toast_settings_saved);
        // Set before the screen is shown so that any showRootScreen triggered meanwhile stays on
        // preferences.
        sIsInPreferences = true;
        getPreferencesScreenComponent().show();
    }

    /**
     * The flag is cleared first, because showRootScreen would otherwise reopen preferences.
     */
    @Override
    public void exitPreferences() {
        sIsInPreferences = false;
        // An activity-log capacity of 0 means the existing log entries are wiped on leaving
        // preferences.
        if (0 == SERVICE.getSettingsManager().getActivityLogCapacity()) {
            final Result<Void> result = SERVICE.getActivityLogsManager().reset();
            if (result.isFailure()) {
                getResultScreenComponent().showResult(result, new ResultScreenCallback() {
                    @Override
                    public void onDismiss() {
                        showRootScreen();
                    }
                });
                // Returns here because on failure the root screen is shown from the dismiss
                // callback, and showing it now as well would show it twice.
                return;
            }
        }
        showRootScreen();
    }

    /**
     * Creates an empty dictionary without defaults when none exists for the class. If this runs
     * first for String or one of the enum classes, the matching getAndInit getter later finds that
     * entry and does not load defaults into it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <KEY> HumanDictionary<KEY> getHumanDictionary(final Class<KEY> keyClass) {
        HumanDictionary<KEY> result = mHumanDictionaries.get(keyClass);
        if (null == result) {
            result = new HumanDictionaryImpl<>();
            mHumanDictionaries.put(keyClass, result);
        }
        return result;
    }

    /**
     * Defaults are loaded only by the call that creates the dictionary. Later calls return the
     * same instance with any values added since.
     */
    @Override
    public synchronized HumanDictionary<String> getAndInitHumanDictionaryForStrings() {
        final Class<String> lowLevelClass = String.class;
        final HumanDictionary<String> result;
        final HumanDictionary<String> singletonImpl = mHumanDictionaries.get(lowLevelClass);
        if (null != singletonImpl) {
            result = singletonImpl;
        } else {
            final HumanDictionary<String> freshInstance = new HumanDictionaryImpl<>();
            mHumanDictionaries.put(lowLevelClass, freshInstance);
            HumanDictionaryDefaults.setupDefaultStringValues(freshInstance);
            result = freshInstance;
        }
        return result;
    }

    @Override
    public synchronized HumanDictionary<ActivityType> getAndInitHumanDictionaryForActivityType() {
        final Class<ActivityType> lowLevelClass = ActivityType.class;
        final HumanDictionary<ActivityType> result;
        final HumanDictionary<ActivityType> singletonImpl = mHumanDictionaries.get(lowLevelClass);
        if (null != singletonImpl) {
            result = singletonImpl;
        } else {
            // Enum-keyed classes get the enum-aware implementation, built with the key class,
            // before defaults are filled in.
            final HumanDictionary<ActivityType> freshInstance = new HumanDictionaryEnumImpl<>(lowLevelClass);
            mHumanDictionaries.put(lowLevelClass, freshInstance);
            HumanDictionaryDefaults.setupDefaultActivityTypeValues(freshInstance);
            result = freshInstance;
        }
        return result;
    }

    @Override
    public synchronized HumanDictionary<ActivityStatus> getAndInitHumanDictionaryForActivityStatus() {
        final Class<ActivityStatus> lowLevelClass = ActivityStatus.class;
        final HumanDictionary<ActivityStatus> result;
        final HumanDictionary<ActivityStatus> singletonImpl = mHumanDictionaries.get(lowLevelClass);
        if (null != singletonImpl) {
            result = singletonImpl;
        } else {
            final HumanDictionary<ActivityStatus> freshInstance = new HumanDictionaryEnumImpl<>(lowLevelClass);
            mHumanDictionaries.put(lowLevelClass, freshInstance);
            HumanDictionaryDefaults.setupDefaultActivityStatusValues(freshInstance);
            result = freshInstance;
        }
        return result;
    }

    @Override
    public synchronized HumanDictionary<ResultCode> getAndInitHumanDictionaryForResultCode() {
        final Class<ResultCode> lowLevelClass = ResultCode.class;
        final HumanDictionary<ResultCode> result;
        final HumanDictionary<ResultCode> dictionary = mHumanDictionaries.get(lowLevelClass);
        if (null != dictionary) {
            result = dictionary;
        } else {
            final HumanDictionary<ResultCode> freshInstance = new HumanDictionaryEnumImpl<>(lowLevelClass);
            mHumanDictionaries.put(lowLevelClass, freshInstance);
            HumanDictionaryDefaults.setupDefaultResultCodeValues(freshInstance);
            result = freshInstance;
        }
        return result;
    }

    /**
     * Read when a success result arrives, to decide between the result screen and the toast set in
     * mSuccessToastMessageId.
     */
    public synchronized SUCCESS_VISIBILITY getSuccessVisibility() {
        return mSuccessVisibility;
    }

    public int getSuccessToastMessageId() {
        return mSuccessToastMessageId;
    }

    public synchronized void setSuccessVisibilityLevelScreen() {
        mSuccessVisibility = SUCCESS_VISIBILITY.RESULT_COMPONENT;
    }

    /**
     * Switches confirmations to toast mode. The mode stays in place until
     * setSuccessVisibilityLevelScreen is called.
     */
    public synchronized void setSuccessVisibilityLevelToast(final int toastMessageId) {
        mSuccessVisibility = SUCCESS_VISIBILITY.TOAST;
        mSuccessToastMessageId = toastMessageId;
    }

    /**
     * The flag is raised before abort is called, so code reacting to the abort can already see it.
     */
    public static void abortEvent(final EventAbortable eventAbortable) {
        sIsAborting = true;
        eventAbortable.abort();
    }

    /**
     * Same as abortEvent, but the event is reported as spam rather than plainly aborted.
     */
    public static void abortEventAsSpam(final EventAbortable eventAbortable) {
        sIsAborting = true;
        eventAbortable.spam();
    }

    @Override
    public synchronized void addActivityCallback(final MidActivityCallback midActivityCallback) {
        BaseFlowCompatActivity.addActivityCallback(midActivityCallback);
    }

    @Override
    public synchronized void removeActivityCallback(final MidActivityCallback midActivityCallback) {
        BaseFlowCompatActivity.removeActivityCallback(midActivityCallback);
    }

    /**
     * Creates and registers the default managers on first use, then returns the same instance on
     * every later call.
     */
    @Override
    public synchronized PreferencesManager getPreferencesManager() {
        if (null == mPreferencesManager) {
            mPreferencesManager = PreferencesManagerImpl.createAndRegisterDefaultManagers(mAndroidContext);
        }
        return mPreferencesManager;
    }

    @Override
    public SettingsManager getSettingsManager() {
        return SettingsManagerImpl.getInstance();
    }

    /**
     * Starts a fresh trail. A null id leaves it empty, which makes getFlowTitle fall back to the
     * UNKNOWN entry.
     */
    public static void newFlow(final FlowId flowId) {
        sFlowIds.clear();
        if (null != flowId) {
            sFlowIds.add(flowId);
        }
    }

    /**
     * Appends an id unless it is null, the trail already holds 200 ids, or it equals the last id.
     * For example, with [PREFERENCES], adding PREFERENCES leaves the trail unchanged, while adding
     * REGISTRATION gives [PREFERENCES, REGISTRATION].
     */
    public static void addFlow(final FlowId flowId) {
        final int size = sFlowIds.size();
        if ((null != flowId) && (MAXIMUM_FLOW_LIST_SIZE > size)) {
            // Only consecutive duplicates are dropped. An id seen earlier in the trail may still
            // be appended again.
            final boolean lastIsDifferent = ((0 < size) && (!flowId.equals(sFlowIds.get(size - 1))));
            if ((0 >= size) || lastIsDifferent) {
                sFlowIds.add(flowId);
            }
        }
    }

    /**
     * Returns the title of the newest trail entry found in the dictionary, searching from the end.
     * For example, with the trail [SERVICE_STATUS, SERVICE_STATUS_UNREGISTER] and only
     * SERVICE_STATUS in the dictionary, the SERVICE_STATUS title is returned. A null or empty
     * dictionary gives null.
     */
    public static String getFlowTitle(final Map<FlowId, String> dictionary) {
        final String result;
        logFlowIdsStatus(dictionary);
        if ((null != dictionary) && !dictionary.isEmpty()) {
            FlowId foundFlowId = null;
            // The index is decremented inside the body, so the loop visits size-1 down to 0 and is
            // skipped for an empty trail.
            for (int index = sFlowIds.size(); 0 < index; /*nothing*/) {
                final FlowId flowId = sFlowIds.get(--index);
                if (dictionary.containsKey(flowId)) {
                    foundFlowId = flowId;
                    break;
                }
            }
            // When no trail entry matches, the UNKNOWN entry is used; it is null if the dictionary
            // has none.
            if (null == foundFlowId) {
                foundFlowId = FlowId.UNKNOWN;
                result = dictionary.get(foundFlowId);
            } else {
                result = dictionary.get(foundFlowId);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Checks the whole trail, not just the last step.
     */
    public static boolean hasFlowTitle(final FlowId inputFlowId) {
        return sFlowIds.contains(inputFlowId);
    }

    private static void logFlowIdsStatus(final Map<FlowId, String> dictionary) {
    }

    /**
     * Records the current configuration value and flags a change only when a previous value exists
     * and differs. For example, calls with 1 and then 2 flag a change, while the first call or a
     * repeat of 2 does not.
     */
    public static void updateOrientationChanged(final int newConfig) {
        sIsConfigurationChanged = ((null == sCurrentConfiguration) ? false : (newConfig != sCurrentConfiguration));
        sCurrentConfiguration = newConfig;
    }

    /**
     * Reading consumes the flag, so a second call returns false until another change is recorded.
     */
    public static boolean getAndClearConfigurationChange() {
        final boolean result = sIsConfigurationChanged;
        sIsConfigurationChanged = false;
        return result;
    }

    /**
     * Every component getter below follows the same rule: the customization is asked once, its
     * component is cached, and a default is used only when it returns null. After the first call,
     * later changes to the customization no longer affect the cached component.
     */
    public synchronized QrCodeScannerScreenComponent getQrCodeScannerScreenComponent() {
        if (null == mQrCodeScannerScreenComponent) {
            mQrCodeScannerScreenComponent = mCustomization.getQrCodeScannerScreenComponent();
            if (null == mQrCodeScannerScreenComponent) {
                mQrCodeScannerScreenComponent = new DefaultQrCodeScannerScreenComponent();
            }
        }
        return mQrCodeScannerScreenComponent;
    }

    public synchronized PopCodeScreenComponent getPopCodeScreenComponent() {
        if (null == mPopCodeScreenComponent) {
            mPopCodeScreenComponent = mCustomization.getPopCodeScreenComponent();
            if (null == mPopCodeScreenComponent) {
                mPopCodeScreenComponent = new DefaultPopCodeScreenComponent();
            }
        }
        return mPopCodeScreenComponent;
    }

    public synchronized ResultScreenComponent getResultScreenComponent() {
        final ResultScreenComponent result;
        if (null == mResultScreenComponent) {
            // This getter reads the result component from the customization held by ContextImpl,
            // not from mCustomization, and falls back to the shared default instance.
            mResultScreenComponent = ContextImpl.getInstance().getCustomization().getResultScreenComponent();
            if (null == mResultScreenComponent) {
                mResultScreenComponent = DefaultResultScreenComponent.getInstance();
            }
        }
        result = mResultScreenComponent;
        return result;
    }

    public synchronized ProgressScreenComponent getProgressScreenComponent() {
        if (null == mProgressScreenComponent) {
            mProgressScreenComponent = mCustomization.getProgressComponent();
            if (null == mProgressScreenComponent) {
                mProgressScreenComponent = new DefaultProgressScreenComponent();
            }
        }
        return mProgressScreenComponent;
    }

    public synchronized SplashScreenComponent getSplashScreenComponent() {
        if (null == mSplashScreenComponent) {
            mSplashScreenComponent = mCustomization.getSplashScreenComponent();
            if (null == mSplashScreenComponent) {
                mSplashScreenComponent = new DefaultSplashScreenComponent();
            }
        }
        return mSplashScreenComponent;
    }

    /**
     * The poll, register, result and service status defaults come from getInstance; the other
     * defaults are new objects owned by this presenter.
     */
    public synchronized PollScreenComponent getPollScreenComponent() {
        if (null == mPollScreenComponent) {
            mPollScreenComponent = mCustomization.getPollScreenComponent();
            if (null == mPollScreenComponent) {
                mPollScreenComponent = DefaultPollScreenComponent.getInstance();
            }
        }
        return mPollScreenComponent;
    }

    public synchronized RegisterScreenComponent getRegisterScreenComponent() {
        if (null == mRegisterScreenComponent) {
            mRegisterScreenComponent = mCustomization.getRegisterScreenComponent();
            if (null == mRegisterScreenComponent) {
                mRegisterScreenComponent = DefaultRegisterScreenComponent.getInstance();
            }
        }
        return mRegisterScreenComponent;
    }

    public synchronized PreferencesScreenComponent getPreferencesScreenComponent() {
        if (null == mPreferencesScreenComponent) {
            mPreferencesScreenComponent = mCustomization.getPreferencesScreenComponent();
            if (null == mPreferencesScreenComponent) {
                mPreferencesScreenComponent = new DefaultPreferencesScreenComponent();
            }
        }
        return mPreferencesScreenComponent;
    }

    public synchronized FingerprintScreenComponent getFingerprintScreenComponent() {
        if (null == mFingerprintScreenComponent) {
            mFingerprintScreenComponent = mCustomization.getFingerprintScreenComponent();
            if (null == mFingerprintScreenComponent) {
                mFingerprintScreenComponent = new DefaultFingerprintScreenComponent();
            }
        }
        return mFingerprintScreenComponent;
    }

    public synchronized PinScreenComponent getPinScreenComponent() {
        if (null == mPinScreenComponent) {
            mPinScreenComponent = mCustomization.getPinScreenComponent();
            if (null == mPinScreenComponent) {
                mPinScreenComponent = new DefaultPinScreenComponent();
            }
        }
        return mPinScreenComponent;
    }

    public synchronized RequestLoA2Component getRegistrationRequestLoA2Component() {
        if (null == mRequestLoA2Component) {
            mRequestLoA2Component = mCustomization.getRegistrationRequestLoA2Component();
            if (null == mRequestLoA2Component) {
                mRequestLoA2Component = new DefaultRequestLoA2Component();
            }
        }
        return mRequestLoA2Component;
    }

    public synchronized MultiStepSignComponent getMultiStepSignComponent() {
        if (null == mMultiStepSignComponent) {
            mMultiStepSignComponent = mCustomization.getMultiStepSignComponent();
            if (null == mMultiStepSignComponent) {
                mMultiStepSignComponent = new DefaultMultiStepSignComponent();
            }
        }
        return mMultiStepSignComponent;
    }

    public synchronized RegistrationRequestLoA3Component getRegistrationRequestLoA3Component() {
        if (null == mRegistrationRequestLoA3Component) {
            mRegistrationRequestLoA3Component = mCustomization.getRegistrationRequestLoA3Component();
            if (null == mRegistrationRequestLoA3Component) {
                mRegistrationRequestLoA3Component = new DefaultRegistrationRequestLoA3Component();
            }
        }
        return mRegistrationRequestLoA3Component;
    }

    public synchronized PatternScreenComponent getPatternScreenComponent() {
        if (null == mPatternScreenComponent) {
            mPatternScreenComponent = mCustomization.getPatternScreenComponent();
            if (null == mPatternScreenComponent) {
                mPatternScreenComponent = new DefaultPatternScreenComponent();
            }
        }
        return mPatternScreenComponent;
    }

    public synchronized UserActivitiesLogComponent getUserActivitiesLogComponent() {
        if (null == mUserActivitiesLogComponent) {
            mUserActivitiesLogComponent = mCustomization.getUserActivitiesLogComponent();
            if (null == mUserActivitiesLogComponent) {
                mUserActivitiesLogComponent = new DefaultUserActivitiesLogComponent();
            }
        }
        return mUserActivitiesLogComponent;
    }

    public synchronized PrivacyComponent getPrivacyComponent() {
        if (null == mPrivacyComponent) {
            mPrivacyComponent = mCustomization.getPrivacyComponent();
            if (null == mPrivacyComponent) {
                mPrivacyComponent = new DefaultPrivacyComponent();
            }
        }
        return mPrivacyComponent;
    }

    public synchronized TermsAndConditionsScreenComponent getTermsAndConditionsScreenComponent() {
        if (null == mTermsAndConditionsScreenComponent) {
            mTermsAndConditionsScreenComponent = mCustomization.getTermsScreenComponent();
            if (null == mTermsAndConditionsScreenComponent) {
                mTermsAndConditionsScreenComponent = new DefaultTermsAndConditionsScreenComponent();
            }
        }
        return mTermsAndConditionsScreenComponent;
    }

    /**
     * Cached like the other components, so the first resolved status screen is reused by every
     * later showServiceStatus call.
     */
    public synchronized ServiceStatusScreenComponent getServiceStatusScreenComponent() {
        if (null == mServiceStatusScreenComponent) {
            mServiceStatusScreenComponent = mCustomization.getServiceStatusScreenComponent();
            if (null == mServiceStatusScreenComponent) {
                mServiceStatusScreenComponent = DefaultServiceStatusScreenComponent.getInstance();
            }
        }
        return mServiceStatusScreenComponent;
    }
}
