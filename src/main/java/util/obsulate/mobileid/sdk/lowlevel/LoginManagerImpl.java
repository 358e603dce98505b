/*
 * Keeps the logged-in user id and the registered login callbacks, and opens per-user secure
 * storage unlocked with that user's key. login and logout go to the service's status holder, while
 * setLoggedInUserId and clearLoggedInUserId set and clear the user id. Login events go to the UI
 * event bus, or, when the configuration turns the bus off, they are posted to each callback's own
 * Handler. openStorage needs a logged-in user because the storage name includes the user id.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginCallback;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginManager;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LoginManagerImpl implements LoginManager {
    /**
     * LinkedHashMap keeps callbacks in registration order, so notifications are posted in that
     * order. Adding the same callback again only replaces its Handler.
     */
    private final Map<LoginCallback, Handler> callbacks = new LinkedHashMap<>();
    private String loggedInUserId;
    private final LowLevelServiceImpl sdkContext;

    public LoginManagerImpl(final LowLevelServiceImpl context) {
        this.sdkContext = context;
    }

    @Override
    public final synchronized void addCallback(LoginCallback callback, Handler handler) {
        this.callbacks.put(callback, handler);
    }

    @Override
    public final synchronized void removeCallback(LoginCallback callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public final synchronized String getLoggedInUserId() {
        // Fails fast when no user is logged in. openStorage calls this, so it never builds a
        // storage name without a user id.
        if (loggedInUserId == null)
            throw new IllegalStateException("User Id is not defined. User must be logged in before calling the function.");
        return this.loggedInUserId;
    }

    @Override
    public final synchronized boolean isLoggedIn() {
        return this.loggedInUserId != null;
    }

    @Override
    public final void login() {
        this.sdkContext.getStatusHolder().login();
    }

    @Override
    public final void logout() {
        this.sdkContext.getStatusHolder().logout();
    }

    public final SecureStorage openStorage(String prefix, int flags) throws SecureStorageException, UserVerificationException {
        // The name is the prefix followed by the user id. For example, prefix
        // "USER_VERIFICATION_CREDENTIALS_" and user "u1" give "USER_VERIFICATION_CREDENTIALS_u1",
        // so each user gets a separate store.
        final String name = prefix + this.getLoggedInUserId();
        final SecureStorageFactory storageManager = FactoryManager.getInstance().getStorageManager();
        final SecureStorage result = storageManager.open(name, flags);
        try {
            // The store is returned unlocked. Callers must lock it when done, as
            // UserVerificationManagerImpl does in its finally blocks.
            result.unlock(getUserKey());
        } catch (SdkException3 sdkException3) {
            // Unlock failures are rethrown as SecureStorageException, so callers deal with one exception
            // type.
            throw new SecureStorageException(sdkException3);
        }
        return result;
    }

    public final void clearLoggedInUserId() {
        this.loggedInUserId = null;
    }

    public final synchronized void setLoggedInUserId(String userId) {
        this.loggedInUserId = userId;
    }

    public final void notifyCallbacks(final LoginEventSource event) {
        if (this.sdkContext.getConfiguration().isEventBusUsed()) {
            UiEventBus.post(event.getEvent());
        } else {
            // The map is copied under the lock and posted to outside it. Callbacks added or
            // removed while posting then cannot disturb the loop, and no lock is held while
            // Handlers are called.
            final Map<LoginCallback, Handler> snapshot;
            synchronized (this) {
                snapshot = new LinkedHashMap<>(this.callbacks);
            }
            for (final Map.Entry<LoginCallback, Handler> call : snapshot.entrySet()) {
                final LoginCallback callback = call.getKey();
                // Each callback's work runs on its own Handler's thread, not on the caller's.
                call.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        event.setLoginCallback(callback);
                    }
                });
            }
        }
    }

    public final synchronized byte[] getUserKey() throws SecureStorageException, UserVerificationException {
        LowLevelServiceImpl context = MobileIdContextHolder.getInstance().getContext();
        // Key access is refused once a logout has started. The status is read from the context
        // held by MobileIdContextHolder, not from sdkContext.
        if (Status.LOGGING_OUT.equals(context.getStatus()))
            throw new IllegalStateException("User has to be logged in");

        final Configuration configuration = this.sdkContext.getConfiguration();
        final PassphraseManager passphraseManager = new PassphraseManager(configuration.getAndroidApplicationContext());
        return passphraseManager.loadPassphrase(loggedInUserId);
    }

    public final Date getLoginDate() {
        return this.sdkContext.obtainSettingsManager().getTokenActivationDate();
    }

    public final int getLoginAttempts() {
        return this.sdkContext.obtainSettingsManager().getActivationCheckValue();
    }

    public final synchronized void updateLoginState(int loginAttempts, Date loginDate) throws SecureStorageException, UserVerificationException {
        // The date and the attempt count are set together and then written in a single persist
        // call.
        this.sdkContext.obtainSettingsManager().setTokenActivationDate(loginDate);
        this.sdkContext.obtainSettingsManager().setActivationCheckValue(loginAttempts);
        this.sdkContext.obtainSettingsManager().persist();
    }
}
