/*
 * Declares notification handling: setting or removing a profile per NotificationMethod, with a
 * device token when setting it, and turning an incoming Bundle into a NotificationKind. It also
 * adds and removes NotificationCallback listeners, each paired with a Handler.
 */
package com.welrotec.mobileid.sdk.lowlevel.notifications;

import android.os.Bundle;
import android.os.Handler;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationKind;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationMethod;

public interface NotificationManager
{
    /**
     * Unlike removeNotificationProfile, this reports its outcome as a boolean.
     */
    boolean setNotificationProfile(NotificationMethod method, String deviceToken);

    void removeNotificationProfile(NotificationMethod method);

    NotificationKind parseNotificationKind(Bundle notificationData);

    /**
     * Takes a title in addition to the Bundle and, like parseNotificationKind, returns a
     * NotificationKind.
     */
    NotificationKind handleNotification(String title, Bundle notificationData);

    void addNotificationCallback(NotificationCallback notificationCallback, Handler eventExecutorHandler);

    void removeNotificationCallback(NotificationCallback notificationCallback);
}
