/*
 * Central service object that owns the configuration, the status holder, the registered status
 * callbacks and the current event, and hands out the feature managers built on them. Most managers
 * are created lazily on first request under this object's lock and then reused. Each is given a
 * reference back to this service so it can reach the shared state. Interface getters delegate to
 * obtain methods that return the concrete types for internal callers. Status changes go either to
 * the UI event bus or to each registered callback on its own Handler, chosen by the configuration.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.Service;
import com.welrotec.mobileid.sdk.lowlevel.ServiceCallback;
import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityLogManager;
import com.welrotec.mobileid.sdk.lowlevel.changeuserverification.ChangeUserVerificationManager;
import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventStatusChanged;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginManager;
import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.welrotec.mobileid.sdk.lowlevel.operation.OperationManager;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.ChangePinRule;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRule;
import com.welrotec.mobileid.sdk.lowlevel.register.RegistrationManager;
import com.welrotec.mobileid.sdk.lowlevel.resume.ResumeManager;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureDataFactory;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePinFactory;
import com.welrotec.mobileid.sdk.lowlevel.settings.SettingsManager;
import com.welrotec.mobileid.sdk.lowlevel.suspend.SuspendManager;
import com.welrotec.mobileid.sdk.lowlevel.unregister.UnregisterManager;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class LowLevelServiceImpl implements Service {
    /**
     * This and the other manager fields stay null until their synchronized getter first runs.
     * After that they hold the same instance for the life of the service.
     */
    private LoginManagerImpl loginManager;
    private SecureDataFactory secureDataFactory;
    private SecurePinFactory securePinFactory;

    private ActivityLogStore activityLogsManager;
    private LocationPermissions certificateManager;
    private ChangeUserVerificationImpl changeUserVerificationManager;
    /**
     * Holds the current Status, starting at LOGGED_OUT; created once in the constructor and shared
     * with the state objects through getStatusHolder.
     */
    private final ConnectionStateMachine statusHolder;
    private UserVerificationManagerImpl userVerificationManager;
    private NotificationManagerImpl notificationManager;
    /**
     * Anonymous SdkSettings created in the constructor; the same object is returned by
     * getServerSettings every time.
     */
    private final SdkSettings serverSettings;
    /**
     * Null until setUserSession is called; getUserSession throws while it is still null.
     */
    private SessionApi userSession;
    private final Configuration configuration;
    private SettingsManagerImpl2 settingsManager;
    /**
     * Maps each registered callback to the Handler whose thread receives its notifications. It is
     * only touched inside synchronized methods. Registering the same callback again replaces its
     * handler.
     */
    private final Map<ServiceCallback, Handler> callbacks;
    private RegistrationManagerImpl registerManager;
    private UnregisterManagerImpl unregisterManager;
    /**
     * Last event passed to setCurrentEvent; null before any event and after clearCurrentEvent.
     */
    private Event currentEvent;
    private CryptoEngineManager pollManager;
    private DeviceInfoProvider secureChannel;
    private PinPolicy pinPolicy;
    private OperationManagerImpl operationManager;

    public LowLevelServiceImpl(final Configuration configuration) {
        this.configuration = configuration;
        callbacks = new HashMap<>();
        FactoryManager.getInstance().getFlowFactory();
        statusHolder = new ConnectionStateMachine(Status.LOGGED_OUT, this);

        // MidProvider goes to JCA preference position 1 and BouncyCastle (spongycastle) to
        // position 2, so lookups that name no provider try them before the platform's providers.
        // insertProviderAt does not add a provider whose name is already installed, so later
        // instances leave the order as it is.
        Security.insertProviderAt(new MidProvider(), 1);
        Security.insertProviderAt(new BouncyCastleProvider(), 2);

        // Settings are read through on each call, so they follow the current configuration and
        // login manager.
        serverSettings = new SdkSettings() {
            @Override
            public byte[] getUserKey() throws SecureStorageException, UserVerificationException {
                // Goes through obtainLoginManager, so the first settings read can itself create
                // the login manager.
                return obtainLoginManager().getUserKey();
            }

            @Override
            public byte[] getDeviceFingerprintKeyBytes() {
                // Creates a fresh fingerprint source on each call, through the lazily created
                // DeviceInfoProvider.
                return obtainSecureChannel().newDeviceFingerprintSource().getKeyBytes();
            }

            @Override
            public byte[] getSecureSeed() {
                return configuration.getServer().getSecureSeed();
            }

            @Override
            public List<String> getWhiteListCipherSuites() {
                return configuration.getServer().getWhiteListCipherSuites();
            }

            @Override
            public List<String> getBlackListHeaders() {
                return configuration.getServer().getBlackListHeaders();
            }

            @Override
            public int getTimeoutSeconds() {
                // Fixed constant; unlike the neighbouring values it does not come from the
                // configuration.
                return LowLevelConstants.TIMEOUT_SECONDS;
            }

            @Override
            public String getLoggedInUserId() {
                return obtainLoginManager().getLoggedInUserId();
            }

            @Override
            public int getRetryCount() {
                return configuration.getServer().getRetryCount();
            }

            @Override
            public String getPinnedServerPublicKey() {
                return configuration.getServer().getPinnedServerPublicKey();
            }

            @Override
            public String getPinnedClientPublicKey() {
                return configuration.getServer().getPinnedClientPublicKey();
            }

            @Override
            public boolean isAllowNonTrustedServers() {
                return configuration.getServer().isAllowNonTrustedServers();
            }

            @Override
            public boolean isAllowHostNameMismatch() {
                return configuration.getServer().isAllowHostNameMismatch();
            }

            @Override
            public boolean isAllowInsecureConnections() {
                return configuration.getServer().isAllowInsecureConnections();
            }

            @Override
            public boolean isAllowSelfSignedCertificates() {
                return configuration.getServer().isAllowSelfSignedCertificates();
            }
        };
    }

    /**
     * The cast is unchecked: the caller chooses T, and a wrong choice surfaces as a
     * ClassCastException at the caller's assignment. The method is synchronized with
     * setCurrentEvent and clearCurrentEvent, so it sees their latest write.
     */
    @Override
    public synchronized <T extends Event> T getCurrentEvent() {
        //noinspection unchecked
        return (T) currentEvent;
    }

    @Override
    public Status getStatus() {
        return statusHolder.getStatus();
    }

    /**
     * Returns true if the current status equals any of the given ones, and false for an empty
     * argument list. The status is read once, so every comparison uses the same snapshot even if
     * it changes meanwhile.
     */
    @Override
    public boolean isStatus(final Status... statuses) {
        boolean result = false;
        final Status currentStatus = getStatus();
        for (final Status status : statuses) {
            if (status.equals(currentStatus)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Synchronized with notifyStatusChanged, so a callback cannot be added while notifications are
     * being dispatched.
     */
    @Override
    public synchronized void addCallback(final ServiceCallback callback, final Handler handler) {
        callbacks.put(callback, handler);
    }

    @Override
    public synchronized void removeCallback(final ServiceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public synchronized SecureDataFactory getSecureDataFactory() {
        if (secureDataFactory == null) {
            FactoryManager.getInstance().getSecurityManager();
            secureDataFactory = new SecureDataFactoryImpl();
        }
        return secureDataFactory;
    }

    @Override
    public synchronized SecurePinFactory getSecurePinFactory() {
        if (securePinFactory == null) {
            FactoryManager.getInstance().getSecurityManager();
            securePinFactory = new SecurePinFactoryImpl();
        }
        return securePinFactory;
    }

    @Override
    public LoginManager getLoginManager() {
        return obtainLoginManager();
    }

    // exposing internal getter
    public synchronized LoginManagerImpl obtainLoginManager() {
        if (loginManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            loginManager = new LoginManagerImpl(this);
        }
        return loginManager;
    }


    @Override
    public ActivityLogManager getActivityLogsManager() {
        return obtainActivityLogsManager();
    }

    // exposing internal getter
    public synchronized ActivityLogStore obtainActivityLogsManager() {
        if (activityLogsManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            activityLogsManager = new ActivityLogStore(this);
        }
        return activityLogsManager;
    }

    @Override
    public UserVerificationManager getUserVerificationManager() {
        return obtainUserVerificationManager();
    }

    // exposing internal getter
    public synchronized UserVerificationManagerImpl obtainUserVerificationManager() {
        if (userVerificationManager == null) {
            // Unlike most managers, built by buildChain on the factory's object instead of being
            // constructed here directly.
            userVerificationManager = FactoryManager.getInstance().getSecurityManager().buildChain(this);
        }
        return userVerificationManager;
    }

    @Override
    public ChangeUserVerificationManager getChangeUserVerificationManager() {
        return obtainChangeUserVerificationManager();
    }

    // exposing internal getter
    public synchronized ChangeUserVerificationImpl obtainChangeUserVerificationManager() {
        if (changeUserVerificationManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            changeUserVerificationManager = new ChangeUserVerificationImpl(this);
        }
        return changeUserVerificationManager;
    }

    @Override
    public NotificationManager getNotificationManager() {
        return obtainNotificationManager();
    }

    // exposing internal getter
    public synchronized NotificationManagerImpl obtainNotificationManager() {
        if (notificationManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            notificationManager = new NotificationManagerImpl(this);
        }
        return notificationManager;
    }

    @Override
    public OperationManager getOperationManager() {
        return obtainOperationManager();
    }

    // exposing internal getter
    public synchronized OperationManagerImpl obtainOperationManager() {
        if (operationManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            operationManager = new OperationManagerImpl(this);
        }
        return operationManager;
    }

    @Override
    public RegistrationManager getRegisterManager() {
        return obtainRegisterManager();
    }

    // exposing internal getter
    public synchronized RegistrationManagerImpl obtainRegisterManager() {
        if (registerManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            registerManager = new RegistrationManagerImpl(this);
        }
        return registerManager;
    }

    /**
     * Always returns null, and so does getSuspendManager; callers receive no manager for these two
     * features.
     */
    @Override
    public synchronized ResumeManager getResumeManager() {
        return null;
    }

    @Override
    public synchronized SuspendManager getSuspendManager() {
        return null;
    }

    @Override
    public UnregisterManager getUnregisterManager() {
        return obtainUnregisterManager();
    }

    // exposing internal getter
    public synchronized UnregisterManagerImpl obtainUnregisterManager() {
        if (unregisterManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            unregisterManager = new UnregisterManagerImpl(this);
        }
        return unregisterManager;
    }

    @Override
    public SettingsManager getSettingsManager() {
        return obtainSettingsManager();
    }

    // exposing internal getter
    public synchronized SettingsManagerImpl2 obtainSettingsManager() {
        if (settingsManager == null) {
            // Built by createStartStep on the factory's object instead of being constructed
            // directly.
            settingsManager = FactoryManager.getInstance().getSecurityManager().createStartStep();
        }
        return settingsManager;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Synchronized so that getCurrentEvent on another thread sees this write.
     */
    public synchronized void setCurrentEvent(final Event currentEvent) {
        this.currentEvent = currentEvent;
    }

    public synchronized void clearCurrentEvent() {
        this.currentEvent = null;
    }

    public synchronized CryptoEngineManager obtainPollManager() {
        if (pollManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            pollManager = new CryptoEngineManager(this);
        }
        return pollManager;
    }

    public synchronized DeviceInfoProvider obtainSecureChannel() {
        if (secureChannel == null) {
            FactoryManager.getInstance().getSecurityManager();
            secureChannel = new DeviceInfoProvider(this);
        }
        return secureChannel;
    }

    public synchronized LocationPermissions obtainCertificateManager() {
        if (certificateManager == null) {
            FactoryManager.getInstance().getSecurityManager();
            certificateManager = new LocationPermissions(this);
        }
        return certificateManager;
    }

    /**
     * The values in this object are read on each call, so the object itself never needs replacing.
     */
    public SdkSettings getServerSettings() {
        return serverSettings;
    }

    /**
     * Precondition: setUserSession must have run with a non-null value; otherwise this throws
     * IllegalStateException.
     */
    public SessionApi getUserSession() {
        if (userSession == null) {
            throw new IllegalStateException("User has to be logged in");
        }
        return userSession;
    }

    /**
     * Takes an IpmsClient2 but stores it as SessionApi; passing null makes getUserSession throw
     * again.
     */
    public void setUserSession(final IpmsClient2 userSession) {
        this.userSession = userSession;
    }

    public ConnectionStateMachine getStatusHolder() {
        return statusHolder;
    }

    /**
     * Pin rules are read from the configuration only on the first call; the cached policy is
     * reused after that.
     */
    public synchronized PinPolicy obtainPinPolicy() {
        if (pinPolicy == null) {
            FactoryManager.getInstance().getSecurityManager();
            final List<PinRule> pinRules = configuration.getPinRules();
            final List<ChangePinRule> changePinRules = configuration.getChangePinRules();
            pinPolicy = new PinPolicy(pinRules, changePinRules);
        }
        return pinPolicy;
    }

    /**
     * Builds one notification with Flow.NONE. It either posts it to the UI event bus or hands it
     * to every registered callback, never both. Synchronized, so the callback map cannot change
     * during the loop.
     */
    public synchronized void notifyStatusChanged(final Status status) {
        final StatusChangedNotification notification = new StatusChangedNotification(Flow.NONE, status);
        if (configuration.isEventBusUsed()) {
            UiEventBus.post(notification);
        } else {
            // Each callback runs later on its own Handler's thread, not on the caller's thread, in
            // HashMap iteration order.
            for (final Map.Entry<ServiceCallback, Handler> entry : callbacks.entrySet()) {

                final ServiceCallback c = entry.getKey();
                final Handler handler = entry.getValue();
                //noinspection Convert2Lambda
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        c.onStatusChanged((EventStatusChanged) notification);
                    }
                });
            }
        }
    }
}
