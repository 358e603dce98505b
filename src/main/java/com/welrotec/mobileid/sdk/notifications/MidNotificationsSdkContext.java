package com.welrotec.mobileid.sdk.notifications;

import com.welrotec.mobileid.sdk.lowlevel.MidLowLevelSdkContext;
import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.welrotec.mobileid.sdk.notifications.internal.ContextImpl;

public final class MidNotificationsSdkContext
{
	private static ContextImpl sInstance;
	
	private MidNotificationsSdkContext()
	{
	}
	
	/**
	 * The instance is created lazily on first use, under the class lock.
	 */
	private static synchronized ContextImpl getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new ContextImpl();
		}
		
		return sInstance;
	}
	
	/**
	 * Configure SDK with given configuration. It has to be called as soon as possible
	 * (e.g. in {@link Application#onCreate()}) with valid {@link Configuration}.
	 * 
	 * @param config Custom MID configuration instance for push notifications.
	 */
	public static synchronized void configure(Configuration config)
	{
		// The low-level SDK context has to be usable before this point, since its notification
		// manager is fetched first.
		NotificationManager lowNotificationManager = MidLowLevelSdkContext.getService().getNotificationManager();
		getInstance().configure(config, lowNotificationManager);
	}
	
	/**
	 * Get Service interface via the context. It's necessary to call {@link #configure(Configuration)} 
	 * before using, otherwise {@link IllegalStateException} is thrown.
	 * 
	 * @return Instance of Service interface
	 * @see #configure(Configuration)
	 */
	public static synchronized Service getService()
	{
		return getInstance().getService();
	}
	
	/**
	 * Get version of SDK
	 * 
	 * @return SDK version
	 */
	public static String getVersion()
	{
		// This is not synchronized, but it creates the instance if it does not exist, and it works
		// before configure.
		return getInstance().getVersion();
	}
}
