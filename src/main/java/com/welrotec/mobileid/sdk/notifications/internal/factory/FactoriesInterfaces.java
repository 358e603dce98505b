/*
 * Factory contracts that NotificationsFactoryManager delegates to for building ServiceImpl and
 * MidGcmClient instances; its setters swap in other implementations.
 */
package com.welrotec.mobileid.sdk.notifications.internal.factory;

import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.welrotec.mobileid.sdk.notifications.Configuration;
import com.welrotec.mobileid.sdk.notifications.internal.ServiceImpl;
import com.welrotec.mobileid.sdk.notifications.internal.gcm.MidGcmClient;

public interface FactoriesInterfaces
{
   interface ServiceImplFactory
   {
      /**
       * Receives the manager's stored configuration; the default implementation's ServiceImpl
       * constructor throws on any null argument.
       */
      ServiceImpl create(Configuration conf, MidGcmClient aGcmClient, NotificationManager manager);
   }

   interface GcmClientFactory
   {
	   MidGcmClient create();
   }
}
