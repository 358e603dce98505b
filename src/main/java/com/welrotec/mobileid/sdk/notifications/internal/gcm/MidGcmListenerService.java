package com.welrotec.mobileid.sdk.notifications.internal.gcm;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationKind;
import com.welrotec.mobileid.sdk.notifications.Configuration;
import com.welrotec.mobileid.sdk.notifications.MidNotificationsSdkContext;
import com.welrotec.mobileid.sdk.notifications.NotificationHandling;
import com.welrotec.mobileid.sdk.notifications.R;
import com.welrotec.mobileid.sdk.notifications.internal.ServiceImpl;
import com.welrotec.mobileid.sdk.notifications.internal.utils.NotificationId;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Service receiving GCM messages.
 * <p/>
 * Declared in manifest.
 */
public class MidGcmListenerService extends GcmListenerService
{
   /**
    * Method called on receiving a message. It handles notification according to the configured behavior.
    *
    * @param from The sender identifier.
    * @param data The bundle received.
    */
   @Override
   public void onMessageReceived(String from, Bundle data)
   {
      ServiceImpl service = (ServiceImpl) MidNotificationsSdkContext.getService();
      // Only POLL_SERVER messages go through the SDK handling; every other message is passed to
      // the application as a user notification.
      if (NotificationKind.POLL_SERVER == service.getManager().parseNotificationKind(data))
      {
         /**
          * The notification has been identified as a "POLL_SERVER". The notification
          * handling process start here.
          */
         Configuration conf = service.getConfiguration();
         NotificationHandling notificationHandlingMethod = conf.getPollServerNotificationHandling();
         /**
          * The notification handling method is checked to know if the server must be polled now or if a UI
          * notification should be given instead.
          */
         final boolean shouldPollImmediately = ServiceImpl.shouldPollImmediately(notificationHandlingMethod);
         if (shouldPollImmediately)
         {
            // Poll now, without an activity context (null).
            service.getManager().handleNotification(null, data);
         }
         else
         {
            // Sticky modes keep the notification after a tap, since auto-cancel is disabled.
            showUiNotification(conf.getAndroidApplicationContext(), data, notificationHandlingMethod.canBeSticky());
         }
      }
      else
      {
         service.fireUserNotification(from, data);
      }
   }

   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
   public static void showUiNotification(Context aContext, Bundle aPushData, boolean aIsSticky)
   {
      // A fresh id links the notification and its pending intent through the same int part.
      NotificationId notificationId = new NotificationId();
      ServiceImpl service = (ServiceImpl) MidNotificationsSdkContext.getService();
      PendingIntent aResultPendingIntent = service.getNotificationHandlingServicePendingIntent(
            notificationId, aIsSticky, aPushData);

      // This is the sound that the notification will use when sent.
      Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(aContext)
            .setSmallIcon(R.drawable.gto_mid_push_notification_icon_small)
            .setContentTitle(aContext.getString(R.string.gto_mid_push_notification_title))
            .setContentText(aContext.getString(R.string.gto_mid_push_notification_text))
            .setAutoCancel(!aIsSticky)
            .setSound(notificationSound)
            .setContentIntent(aResultPendingIntent);

      // Priority is applied only on API 16 and above.
      if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT)
         builder.setPriority(NotificationCompat.PRIORITY_HIGH);

      NotificationManager notificationManager = (NotificationManager) aContext
            .getSystemService(Context.NOTIFICATION_SERVICE);
      // The system service can be missing, in which case nothing is shown.
      if (notificationManager != null)
      {
         notificationManager.notify(notificationId.getIntPart(), builder.build());
      }
   }
}
