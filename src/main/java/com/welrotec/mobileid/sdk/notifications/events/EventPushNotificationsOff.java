package com.welrotec.mobileid.sdk.notifications.events;

/**
 * Push notifications are not active on the device.
 */
public interface EventPushNotificationsOff extends Event
{
}
