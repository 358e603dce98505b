/*
 * Holds the one-time wiring of the notifications SDK. configure builds a factory manager from the
 * configuration and lets the default injection adjust it. It then creates the GCM client and the
 * ServiceImpl from that manager and readies the low-level callback. Later callers reach the
 * service through getServiceImpl, which throws until configuration has succeeded.
 */
package com.welrotec.mobileid.sdk.notifications.internal;

import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.welrotec.mobileid.sdk.notifications.BuildConfig;
import com.welrotec.mobileid.sdk.notifications.Configuration;
import com.welrotec.mobileid.sdk.notifications.Service;
import com.welrotec.mobileid.sdk.notifications.internal.factory.NotificationsFactoryManager;
import com.welrotec.mobileid.sdk.notifications.internal.gcm.MidGcmClient;

public final class ContextImpl
{
	private MidGcmClient mGcmClient;
	private NotificationsFactoryManager mFactory;
	private ServiceImpl mService;
	
	public ContextImpl()
	{
	}

	public String getVersion()
	{
		return BuildConfig.VERSION_NAME;
	}
	
	public synchronized void configure(Configuration config, NotificationManager lowNotificationManager)
	{
		NotificationsFactoryManager factoryManager = new NotificationsFactoryManager(config);
		DefaultNotificationsFactoryInjection.inject(factoryManager);
		configure(config, factoryManager, lowNotificationManager);
	}
	
	private static boolean isConfigurationValid(Configuration config)
	{
		// True only when the config, its sender id, its handling mode and its application context
		// are all non-null; isEventBusUsed is not consulted.
		return (config == null
		|| config.getPushNotificationsSenderId() == null
		|| config.getPollServerNotificationHandling() == null
		|| config.getAndroidApplicationContext() == null) == false;
	}
	
	public synchronized void configure(Configuration config, NotificationsFactoryManager factory, NotificationManager lowNotificationManager)
	{
		// A set factory marks the context as configured, so a second call throws before anything
		// is replaced.
		if(mFactory != null)
		{
			throw new IllegalStateException(Constants.ERROR_CONTEXT_ALREADY_CONFIGURED);
		}
		
		if(isConfigurationValid(config) == false)
		{
			throw new IllegalStateException(Constants.ERROR_CONTEXT_INVALID_CONFIGURATION);
		}
		
		mFactory = factory;
		// The GCM client is created first because the service is built from it.
		mGcmClient = mFactory.createGcmClient();
		mService = mFactory.createServiceImpl(mGcmClient, lowNotificationManager);
		
		mService.makeLowLevelCallbackReady();
	}
	
	public synchronized ServiceImpl getServiceImpl()
	{
		if (mService == null)
		{
			throw new IllegalStateException(Constants.ERROR_CONTEXT_NOT_CONFIGURED);
		}
		
		return mService;
	}
	
	public Service getService()
	{
		return getServiceImpl();
	}
	
	public MidGcmClient getGcmClient()
	{
		// Not synchronized, and returns null before configure has run, whereas getServiceImpl
		// throws in that case.
		return mGcmClient;
	}	
}
