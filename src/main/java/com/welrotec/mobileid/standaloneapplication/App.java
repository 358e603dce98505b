/*
 * Configures both SDKs when the process starts. A server configuration feeds the low-level
 * configuration, which is wrapped in the customization handed to the high-level SDK. The
 * notifications configuration reuses that configuration's application context and event-bus flag.
 * After both configure calls, the single static activity callback is registered with the
 * high-level presenter.
 */
package com.welrotec.mobileid.standaloneapplication;

import android.app.Application;

import com.welrotec.mobileid.sdk.highlevel.Customization;
import com.welrotec.mobileid.sdk.highlevel.MidHighLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.configuration.Configuration;
import com.welrotec.mobileid.sdk.lowlevel.configuration.ServerConfiguration;
import com.welrotec.mobileid.sdk.notifications.MidNotificationsSdkContext;
import com.welrotec.mobileid.sdk.notifications.NotificationHandling;

public class App extends Application {
    // Sender ID used for push notifications
    public static final String NOTIFICATIONS_SENDER_ID = BuildConfig.NOTIFICATION_SENDER_ID;

    /**
     * One shared instance for the whole process, since it keeps the last foreground activity and
     * any open error dialog across activities.
     */
    public static final MidActivityCallbackImpl ACTIVITY_CALLBACK = new MidActivityCallbackImpl();

    @Override
    public void onCreate() {
        super.onCreate();

        final ServerConfiguration serverConfiguration = new ServerConfigurationImpl();

        //noinspection UnnecessaryLocalVariable
        final Configuration configuration = new ConfigurationImpl(this, serverConfiguration);
        final Customization customization = new CustomizationImpl(configuration);
        MidHighLevelSdkContext.configure(customization);

        //noinspection UnnecessaryLocalVariable
        final com.welrotec.mobileid.sdk.notifications.Configuration notificationsConfig =
                new NotificationsConfigurationImpl(
                        NOTIFICATIONS_SENDER_ID,
                        configuration.getAndroidApplicationContext(),
                        configuration.isEventBusUsed(),
                        NotificationHandling.ON_BACKGROUND_STICKY_NOTIFICATION);
        MidNotificationsSdkContext.configure(notificationsConfig);

        MidHighLevelSdkContext.getPresenter().addActivityCallback(ACTIVITY_CALLBACK);
    }
}
