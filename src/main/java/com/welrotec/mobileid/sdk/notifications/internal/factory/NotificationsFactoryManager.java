package com.welrotec.mobileid.sdk.notifications.internal.factory;

import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.welrotec.mobileid.sdk.notifications.Configuration;
import com.welrotec.mobileid.sdk.notifications.internal.ServiceImpl;
import com.welrotec.mobileid.sdk.notifications.internal.gcm.MidGcmClient;

/**
 * Factory manager in charge of instantiate {@link ServiceImpl} and {@link MidGcmClient} related instances.
 */
public final class NotificationsFactoryManager implements FactoriesInterfaces
{
   /** In charge of creating {@link ServiceImpl} instances. */
   private FactoriesInterfaces.ServiceImplFactory mServiceImplFactory;
   
   /** In charge of creating {@link MidGcmClient} instances. */
   private FactoriesInterfaces.GcmClientFactory mGcmClientFactory;
   
   /**
    * The configuration used by the factory to create instances needing this configuration.
    */
   private final Configuration mConfiguration;

   /**
    * A null configuration is accepted here but makes every create call throw.
    */
   public NotificationsFactoryManager(Configuration configuration)
   {
      mConfiguration = configuration;

      // Default factory builds a plain ServiceImpl; replaceable through setServiceImplFactory.
      mServiceImplFactory = new ServiceImplFactory()
      {

         @Override
         public ServiceImpl create(Configuration conf, MidGcmClient aGcmClient, NotificationManager manager)
         {
            return new ServiceImpl(conf, aGcmClient, manager);
         }
      };
      
      mGcmClientFactory = new GcmClientFactory()
      {
		@Override
		public MidGcmClient create()
		{
			return new MidGcmClient();
		}
      };
   }

   /**
    * Ensure the internal state needed to translate calls to other factory are
    * available.<b> Must be called inside a synchronized block
    */
   private synchronized void throwIfNotConfigured()
   {
      // Only a null configuration is detected; the configuration itself is not validated.
      if (mConfiguration == null)
         throw new IllegalStateException("The factory manager must be configured before usage.");
   }

   /**
    * Creates an instance of {@link ServiceImpl} based on a provided
    * {@link com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager} and the internal
    * configuration provided at construction.<b> Thread safe.
    *
    * @param aNotificationManager
    *           The low level manager used.
    * @return The generated instance.
    */
   public synchronized ServiceImpl createServiceImpl(MidGcmClient aGcmClient, NotificationManager aNotificationManager)
   {
      throwIfNotConfigured();
      
      // Checked here as well as in the ServiceImpl constructor, since a replacement factory may
      // skip that check.
      if (null == aGcmClient)
   	  throw new IllegalStateException("Some MidGcmClient implementation is needed.");
      
      return mServiceImplFactory.create(mConfiguration, aGcmClient, aNotificationManager);
   }
   
   /**
    * Creates an instance of {@link MidGcmClient}.<b> Thread safe.
    *
    * @return The generated instance.
    */
   public synchronized MidGcmClient createGcmClient()
   {
	   throwIfNotConfigured();
      return mGcmClientFactory.create();
   }

   /**
    * Assign a new factory that creates {@link ServiceImpl} instances.<b>
    * Thread safe.
    *
    * @param aServiceImplFactory
    *           The new factory assigned.
    */
   public synchronized NotificationsFactoryManager setServiceImplFactory(ServiceImplFactory aServiceImplFactory)
   {
      // No null check; passing null makes the next createServiceImpl throw a NullPointerException.
      mServiceImplFactory = aServiceImplFactory;
      return this;
   }
   
   /**
    * Assign a new factory that creates {@link MidGcmClient} instances.<b>
    * Thread safe.
    *
    * @param aGcmClientFactory
    *           The new factory assigned.
    */
   public synchronized NotificationsFactoryManager setGcmClientFactory(GcmClientFactory aGcmClientFactory)
   {
      // No null check; passing null makes the next createGcmClient throw a NullPointerException.
      mGcmClientFactory = aGcmClientFactory;
      return this;
   }

   
}
