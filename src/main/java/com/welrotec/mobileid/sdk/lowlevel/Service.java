package com.welrotec.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityLogManager;
import com.welrotec.mobileid.sdk.lowlevel.changeuserverification.ChangeUserVerificationManager;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginManager;
import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.welrotec.mobileid.sdk.lowlevel.operation.OperationManager;
import com.welrotec.mobileid.sdk.lowlevel.register.RegistrationManager;
import com.welrotec.mobileid.sdk.lowlevel.resume.ResumeManager;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureDataFactory;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePinFactory;
import com.welrotec.mobileid.sdk.lowlevel.settings.SettingsManager;
import com.welrotec.mobileid.sdk.lowlevel.suspend.SuspendManager;
import com.welrotec.mobileid.sdk.lowlevel.unregister.UnregisterManager;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;

/**
 * <p>
 * Represents the service layer for the Mobile ID SDK. Useful to get Managers to
 * perform important operations with the service, check the Service state
 * and attach Service callbacks.
 * </p>
 *
 */
public interface Service {

    /**
     * <p>
     * Returns the service status.
     * </p>
     *
     * @return SDK in its not initiated, initiated, registered or blocked status
     */
    Status getStatus();

    /**
     *  * <p>
     * Checks if the service is in a particular status
     * </p>
     *
     * @param status status to check
     * @return true if service is in that statuses
     */
    boolean isStatus(Status... status);

    /**
     * <p>
     * Returns the SettingsManager
     * </p>
     *
     * @return SettingsManager
     */
    SettingsManager getSettingsManager();

    /**
     * <p>
     * Registers a ServiceCallback, useful when the notifications need to be
     * listened from the background. Due to this we suggest to use weak
     * referenced callback, so, the example of a provided callback that is
     * destroyed when finished is: addCallback(new
     * ServiceCallback<EventType>(this) {});
     * </p>
     *
     * @param callback The callback to listen
     * @param handler  Handler to switch from background threads to foreground
     */
    void addCallback(ServiceCallback callback, Handler handler);

    /**
     * <p>
     * Returns the current event, normally it may differentiate from the last
     * event notified because callbacks are not yet notified. Use this method
     * when your callbacks have not been executed on the context and in the
     * moment that you need to know the current event you want. Anyway, try to
     * keep things simple :)
     * </p>
     *
     * @return the current event
     */
    <T extends Event> T getCurrentEvent();

    /**
     * <p>
     * Gets the instance of the notification manager.
     * </p>
     * 
     * @return NotificationManager
     */
    NotificationManager getNotificationManager();

    /**
     * <p>
     * Gets the instance of the register manager.
     * </p>
     * 
     * @return RegisterManager
     */
    RegistrationManager getRegisterManager();

    /**
     * <p>
     * Gets the instance of the unregister manager.
     * </p>
     * 
     * @return UnregisterManager
     */
    UnregisterManager getUnregisterManager();

    /**
     * <p>
     * Gets the instance of the authentication manager.
     * </p>
     * 
     * @return LoginManager
     */
    LoginManager getLoginManager();


    /**
     * <p>
     * Gets the instance of the resume manager.
     * </p>
     * 
     * @return ResumeManager
     */
    ResumeManager getResumeManager();

    /**
     * <p>
     * Gets the instance of the suspend manager.
     * </p>
     * 
     * @return SuspendManager
     */
    SuspendManager getSuspendManager();

    /**
     * <p>
     * Removes an existing callback from the service. Does nothing if the
     * callback does not currently exist.
     * </p>
     *
     * @param callback The callback to remove
     */
    void removeCallback(ServiceCallback callback);

    /**
     * <p>
     * Returns the secure pin factory
     * </p>
     *
     * @return SecurePinFactory
     */
    SecurePinFactory getSecurePinFactory();

    /**
     * <p>
     * Returns the change user verification manager
     * </p>
     *
     * @return ChangeUserVerificationManager
     */
    ChangeUserVerificationManager getChangeUserVerificationManager();

    /**
     * <p>
     * Returns the operation manager used to accept or reject operations
     * </p>
     *
     * @return OperationManager
     */
    OperationManager getOperationManager();

    /**
     * <p>
     * Returns the USER Verification Manager
     * </p>
     *
     * @return USER Verification Manager
     */
    UserVerificationManager getUserVerificationManager();

    /**
     * Returns the manager for fetching, listening to and resetting activity logs, of which at most
     * MAXIMUM_CAPACITY are stored.
     */
    ActivityLogManager getActivityLogsManager();

    /**
     * Returns the factory for secure data objects, alongside the secure pin factory.
     */
    SecureDataFactory getSecureDataFactory();
}
