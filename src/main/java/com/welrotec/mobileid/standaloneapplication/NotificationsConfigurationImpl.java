/*
 * Holds the notifications SDK settings without change. The sender id, Android context, event-bus
 * flag and poll-server notification handling are fixed in the constructor and returned as given by
 * the matching getters.
 */
package com.welrotec.mobileid.standaloneapplication;

import android.content.Context;
import android.support.annotation.NonNull;

import com.welrotec.mobileid.sdk.notifications.Configuration;
import com.welrotec.mobileid.sdk.notifications.NotificationHandling;

public class NotificationsConfigurationImpl implements Configuration {

    @NonNull
    private final Context mContext;

    @NonNull
    private final String mSenderId;

    private final boolean mIsEventBusUsed;

    @NonNull
    private final NotificationHandling mNotificationHandling;

    /**
     * Parameter order differs from field order: the sender id comes first and the context second,
     * which is the order App passes them in.
     */
    public NotificationsConfigurationImpl(@NonNull final String notificationSenderId, @NonNull final Context androidContext, final boolean isEventBusUsed, @NonNull final NotificationHandling notificationHandling) {
        super();
        mSenderId = notificationSenderId;
        mContext = androidContext;
        mIsEventBusUsed = isEventBusUsed;
        mNotificationHandling = notificationHandling;
    }

    @NonNull
    @Override
    public Context getAndroidApplicationContext() {
        return mContext;
    }

    @NonNull
    @Override
    public NotificationHandling getPollServerNotificationHandling() {
        return mNotificationHandling;
    }

    @NonNull
    @Override
    public String getPushNotificationsSenderId() {
        return mSenderId;
    }

    @Override
    public boolean isEventBusUsed() {
        return mIsEventBusUsed;
    }
}
