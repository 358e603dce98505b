/*
 * Hook that ContextImpl.configure applies to each new factory manager before wiring; its body
 * leaves the manager untouched.
 */
package com.welrotec.mobileid.sdk.notifications.internal;

import com.welrotec.mobileid.sdk.notifications.internal.factory.NotificationsFactoryManager;

public final class DefaultNotificationsFactoryInjection
{
	private DefaultNotificationsFactoryInjection()
	{
	}
	
	public static void inject(NotificationsFactoryManager manager)
	{
	}
}
