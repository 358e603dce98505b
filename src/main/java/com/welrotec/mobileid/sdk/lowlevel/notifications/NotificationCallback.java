/*
 * Declares a single listener method for notification acknowledgement events.
 */
package com.welrotec.mobileid.sdk.lowlevel.notifications;

import com.welrotec.mobileid.sdk.lowlevel.events.EventNotificationAcknowledge;

public interface NotificationCallback
{
    //  Event notification acknowledgement
    void onNotificationAcknowledge(EventNotificationAcknowledge event);
}
