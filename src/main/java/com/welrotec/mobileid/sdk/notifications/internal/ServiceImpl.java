package com.welrotec.mobileid.sdk.notifications.internal;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationMethod;
import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.welrotec.mobileid.sdk.notifications.Configuration;
import com.welrotec.mobileid.sdk.notifications.NotificationHandling;
import com.welrotec.mobileid.sdk.notifications.NotificationsCallback;
import com.welrotec.mobileid.sdk.notifications.Service;
import com.welrotec.mobileid.sdk.notifications.events.Event;
import com.welrotec.mobileid.sdk.notifications.events.EventPushNotificationsOff;
import com.welrotec.mobileid.sdk.notifications.events.EventRegistrationTokenChanged;
import com.welrotec.mobileid.sdk.notifications.events.EventUserNotification;
import com.welrotec.mobileid.sdk.notifications.internal.gcm.MidGcmClient;
import com.welrotec.mobileid.sdk.notifications.internal.utils.NotificationId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class is the implementation of MID notification services.
 *
 * Used to manage all push notification processes.
 *
 */
public class ServiceImpl implements Service
{
	/**
	 * Minimum gap after a successful token retrieval before the next check: 1000 * 60 * 5 = 300000
	 * ms.
	 */
	private static final long TIME_BETWEEN_SUCCESSFUL_TOKEN_CHECK = 1000L * 60 * 5; // Five minutes

   /** The local copy of notification manager. */
   private final NotificationManager mNotificationManager;

   /** The configuration used for services. */
   private final Configuration mConfiguration;
   
   /**
    * Wrapper around Play Services and the registration service; never null after construction.
    */
   private final MidGcmClient mGcmClient;
   
   /** The registered callbacks for the services. */
   protected final List<NotificationsCallback> mCallbacks;
   /**
    * The callback registered into the low level SDK to know the notifications
    * profile status.
    */
   public LowLevelCallbackHandler mCallback;

   /** The handler to run code on the main thread. */
   private Handler mHandler;
   
   /**
    * Time (in ms) for the next registration token check.
    *
    * Used to prevent the system from checking tokens every time we start an activity if a previous check has been already
    * successfully done. 
    */
   private final AtomicLong mNextTimeToCheck = new AtomicLong(0L);
   
   /** Simple indicator that the application is in the foreground, initially false. */
   private static boolean sIsInForeground = false;

   /**
    * Store the given arguments in internal fields.
    *
    * @param aConfiguration
    *           (@NonNull) The configuration to be bound to this service.
    * @param aManager
    *           The low level manager that must be used to process GCM
    *           notifications.
    * @throws IllegalStateException
    *            if input configuration is incomplete or invalid.
    */
   public ServiceImpl(Configuration aConfiguration, MidGcmClient aGcmClient, NotificationManager aManager)
   {
      // A null configuration and a null client are reported as IllegalStateException, but a null
      // manager is reported as IllegalArgumentException.
      if (null == aConfiguration)
         throw new IllegalStateException("Invalid configuration.");
      if (null == aGcmClient)
    	  throw new IllegalStateException("Some MidGcmClient implementation is needed."); 
      if (null == aManager)
         throw new IllegalArgumentException();
      mConfiguration = aConfiguration;
      mGcmClient = aGcmClient; 
      // Callback list owned by this instance; add and remove hold the instance lock, and
      // distribution on the main thread copies it under that lock before iterating.
      mCallbacks = new ArrayList<NotificationsCallback>();
      mNotificationManager = aManager;
   }

   /**
    * Synchronized adding of a callback to the list.
    *
    * @param aCallback
    *           The callback to be added.
    * @throw UnsupportedOperationException in case of configuration using an
    *        event bus
    */
   @Override
   public synchronized void addCallback(NotificationsCallback aCallback)
   {
      // Callbacks and the event bus are mutually exclusive; with the bus configured, events never
      // reach this list.
      if (getConfiguration().isEventBusUsed())
         throw new UnsupportedOperationException(
               "It's not supported to use callbacks while EventBus is configured.");
      // Null callbacks are rejected here so that distribution never has to skip null entries.
      if (null == aCallback)
         throw new IllegalArgumentException(NullPointerException.class.getSimpleName());
      mCallbacks.add(aCallback);
   }

   /**
    * Synchronized removal of a callback.
    *
    * @param aCallback
    *           The callback to be removed.
    * @throw UnsupportedOperationException in case of configuration using an
    *        event bus
    */
   @Override
   public synchronized void removeCallback(NotificationsCallback aCallback)
   {
      // Removing a callback that was never added leaves the list unchanged.
      if (getConfiguration().isEventBusUsed())
         throw new UnsupportedOperationException(
               "It's not supported to use callbacks while EventBus is configured.");
      mCallbacks.remove(aCallback);
   }
   
   @Override
   public boolean checkGooglePlayService(Activity activity)
   {   	
	   // Stores the availability result in the client, which getSystemErrorDialog reads
	   // afterwards.
	   return mGcmClient.checkPlayServices(activity);
   }
   @Override
   public synchronized Dialog getSystemErrorDialog(Activity activity)
   {
	   // Returns null unless an earlier checkGooglePlayService call reported a user-resolvable
	   // error.
	   return mGcmClient.getSystemErrorDialog(activity);
   }

   /**
    * Several quick starts within five minutes of a successful retrieval trigger only one
    * registration.
    */
   @Override
   public synchronized void startOperation()
   {
	   // First: Checks if starting registration process is indeed needed
	   if (isTokenCheckNeeded())
		   startRegistration();
   }
   
   /**
    * Resetting the check time makes the next startOperation register again even within the
    * five-minute window.
    */
   @Override
   public void stopOperation()
   {	   
	   // Delete saved profile
	   getManager().removeNotificationProfile(NotificationMethod.PUSH);
	   
	   // Makes the next token check mandatory in case of restart 
	   enforceTokenCheckNextTime();
   }

   @Override
   public void setActivityIsInForeground(boolean isInForeground)
   {
	   // Stored in a static field, so the flag is shared by every instance and read by
	   // shouldPollImmediately.
	   sIsInForeground = isInForeground;
   }
   
   /**
    * Getter of the configuration bound to this service instance.
    * 
    * @return The configuration bound to this service.
    */
   public Configuration getConfiguration()
   {
      return mConfiguration;
   }

   /**
    * Getter of the notification manager used by this service instance.
    *
    * @return The used notification manager.
    */
   public NotificationManager getManager()
   {
      return mNotificationManager;
   }

   /**
    * Ensures that the low level callback needed to react to internal events
    * are registered.<br>
    * If not created yet, create this object and if needed register it on the
    * low level manager.
    */
   public void makeLowLevelCallbackReady()
   {
      // Runs once; later calls do nothing, even when no registration was needed.
      if (mCallback == null)
      {
         mCallback = new LowLevelCallbackHandler(this);
         // The low level callback is registered only when the handling mode can be sticky;
         // otherwise it is created but not attached.
         if (getConfiguration().getPollServerNotificationHandling().canBeSticky())
         {
            if (getConfiguration().isEventBusUsed())
            {
               // Registration on the event bus is posted to the main thread rather than done on
               // the calling thread.
               getMainLooperHandler().post(new Runnable()
               {
                  public void run()
                  {
                     UiEventBus.register(mCallback);
                  }
               });
            }
            else
            {
               getManager().addNotificationCallback(mCallback, getMainLooperHandler());
            }
         }
      }
   }

   /**
    * Creates, if needed, and return a {@link android.os.Handler} that will run code
    * in the main thread of the application.
    *
    * @return The thread switcher
    */
   synchronized Handler getMainLooperHandler()
   {
      // Lazily created on the application's main looper, guarded by the instance lock.
      if (mHandler == null)
         mHandler = new Handler(getConfiguration().getAndroidApplicationContext().getMainLooper());
      return mHandler;
   }

   /**
    * Get a pending intent that can launch the NotificationHandlingService.
    *
    * @param aId
    *           The id to be used for the notification.
    * @param aIsSticky
    *           Flag indicating whether the pending intent can be renewed.
    * @param aPushData
    *           The data given by the GCM service that should be provided the
    *           the next notification management step.
    * @return The generated pending intent.
    */
   PendingIntent getNotificationHandlingServicePendingIntent(NotificationId aId, boolean aIsSticky,
         Bundle aPushData, final Class aServiceClass)
   {
      Context context = getConfiguration().getAndroidApplicationContext();
      // The extras below are the contract read by the target service; the key names must match on
      // both sides.
      Intent intent = new Intent(context, aServiceClass);
      intent.putExtra("gto_mid_push_key_push_data", aPushData);
      intent.putExtra("gto_mid_push_key_sticky", aIsSticky);
      intent.putExtra("gto_mid_push_key_id", aId.toString());
      // The notification id's int part is the request code, so distinct ids give distinct pending
      // intents, while FLAG_UPDATE_CURRENT replaces the extras for an equal id.
      android.app.PendingIntent pendingIntent = PendingIntent.getService(context, aId.getIntPart(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
      return pendingIntent;
   }

   public PendingIntent getNotificationHandlingServicePendingIntent(NotificationId aId, boolean aIsSticky,
         Bundle aPushData)
   {
      // Default target is NotificationHandlingService; the other overload allows a different
      // service class.
      return getNotificationHandlingServicePendingIntent(aId, aIsSticky, aPushData,
            NotificationHandlingService.class);
   }

   /**
    * Notify the given event to callbacks.
    */
   protected synchronized void fireEvent(Event event)
   {
      // With the bus, the event is posted directly; otherwise it is delivered to callbacks on the
      // main thread.
      if (getConfiguration().isEventBusUsed())
         UiEventBus.post(event);
      else
         getMainLooperHandler().post(createClassicCallbackEventDistribution(event));
   }

   /**
    * Creates the logic to distribute events to registered callbacks.
    *
    * @param aEvent
    *           The event to distribute.
    * @return The logic to be executed.
    */
   public Runnable createClassicCallbackEventDistribution(final Event aEvent)
   {
      return new Runnable()
      {
         public void run()
         {
            // Iterates a copy of the list taken under the instance lock, so callbacks added or
            // removed while this runs do not affect the current distribution.
            List<NotificationsCallback> callbacks;
            synchronized (ServiceImpl.this)
            {
               callbacks = new ArrayList<NotificationsCallback>(mCallbacks);
            }
            for (NotificationsCallback callback : callbacks)
            {
               try
               {
                  if (aEvent instanceof EventUserNotification)
                  {
                     callback.onUserNotification((EventUserNotification) aEvent);
                  }
                  else if (aEvent instanceof EventRegistrationTokenChanged)
                  {
                     callback.onRegistrationTokenChanged((EventRegistrationTokenChanged) aEvent);
                  }
                  else if (aEvent instanceof EventPushNotificationsOff)
                  {
                     callback.onPushNotificationsOff((EventPushNotificationsOff) aEvent);
                  }
                  else
                     throw new UnknownEventType("Unknown notification event detected.");
               }
               catch (UnknownEventType e)
               {
                  throw e;
               }
               catch (Exception anException)
               {
                  // Exceptions of one callback must not stop the other callbacks from running.
               }
            }
         }
      };
   }

   /**
    * When a notification containing user data is received from the GCM server
    * it is treated to create a {@link com.welrotec.mobileid.sdk.notifications.events.EventUserNotification} and given
    * to registered callbacks.
    *
    * @param aFrom
    *           The provider identifier.
    * @param aData
    *           The data provided with the notification.
    */
   public synchronized void fireUserNotification(final String aFrom, final Bundle aData)
   {
      // The bundle is passed by reference, not copied.
      fireEvent(new EventUserNotification()
      {
         public Bundle getRawData()
         {
            return aData;
         }

         public String getFrom()
         {
            return aFrom;
         }
      });
   }

   /**
    * When a new token is available from the GCM server, this method will
    * notify the configured callbacks or the event bus.
    *
    * @param aToken
    *           The registration token as provided by the GCM service.
    */
   public synchronized void fireRegistrationTokenChanged(final String aToken)
   {
      fireEvent(new EventRegistrationTokenChanged()
      {
         public String getRegistrationToken()
         {
            return aToken;
         }
      });
   }

   /**
    * Notifies the configured callbacks or the event bus that push
    * notifications are off.
    */
   public synchronized void firePushNotificationsOff()
   {
      // The event carries no data; only its type matters.
      fireEvent(new EventPushNotificationsOff()
      {
      });
   }

   /**
    * Provision of push notification profile is done when Google play service
    * runs the process : {@link MidGcmRegistrationIntentService}.<br>
    * Calling this method will start the service that runs the related
    * process.
    */
   public synchronized void startRegistration()
   {
	   // Uses the application context so the registration service does not depend on any activity.
	   mGcmClient.startRegistrationService(getConfiguration().getAndroidApplicationContext());
   }

   /**
    * @param aPollServerNotificationHandling
    *           Specified {@link com.welrotec.mobileid.sdk.notifications.NotificationHandling} to handle
    *           notification.
    * @return If notification must be polled synchronously or not
    */
   public static boolean shouldPollImmediately(NotificationHandling aPollServerNotificationHandling)
   {
      // IMMEDIATE always polls; other modes poll only while an activity is in the foreground and
      // the mode allows dynamic foreground behaviour.
      return NotificationHandling.IMMEDIATE == aPollServerNotificationHandling
    		  || (sIsInForeground && aPollServerNotificationHandling.hasDynamicForegroundBehaviour());
   }
   
	/**
	 * @return True if a token check is needed.
	 */
	public boolean isTokenCheckNeeded()
	{
		// A stored value of 0 is always earlier than now, so the check is needed.
		long time = new Date().getTime();		
		return (mNextTimeToCheck.get() < time);
	}	
	
	/**
	 * Next token check will be done at a delayed time defined by {@value TIME_BETWEEN_SUCCESSFUL_TOKEN_CHECK}.
	 */
	public void tokenSuccessfullyRetrieved()
	{
		long time = new Date().getTime();		
		// Example: a retrieval at t ms suppresses checks until t + 300000 ms.
		mNextTimeToCheck.set(TIME_BETWEEN_SUCCESSFUL_TOKEN_CHECK + time);
	}
	
	/**
	 * Setting 0 makes isTokenCheckNeeded return true on the next call.
	 */
	public void enforceTokenCheckNextTime()
	{
		mNextTimeToCheck.set(0L);
	}

   /**
    * Exception used to indicate that an unknown notification has been
    * detected.
    */
   public static class UnknownEventType extends IllegalStateException
   {
      public UnknownEventType(String detailMessage)
      {
         super(detailMessage);
      }
   }
}
