/*
 * Shared strings for the notifications internals: the messages for the IllegalStateExceptions
 * thrown by the context, the intent extra keys, and the worker thread name.
 */
package com.welrotec.mobileid.sdk.notifications.internal;

public final class Constants
{
    private Constants()
    {
    }

    public static final String ERROR_FACTORY_MANAGER_NOT_CONFIGURED = "The factory manager must be configured before usage.";
    public static final String ERROR_CONTEXT_ALREADY_CONFIGURED = "Notifications Context was already configured.";
    public static final String ERROR_CONTEXT_INVALID_CONFIGURATION = "Invalid configuration.";
    public static final String ERROR_CONTEXT_NOT_CONFIGURED = "Notifications Context is not configured yet.";
    public static final String ERROR_UNKNOWN_EVENT_TYPE = "Unknown notification event detected.";
    public static final String ERROR_CALLBACK_USED_WHILE_EVENT_BUS_IS_CONFIGURED = "It's not supported to use callbacks while EventBus is configured.";
    public static final String ERROR_NO_GCM_CLIENT_PROVIDED = "Some MidGcmClient implementation is needed.";

    /**
     * Intent extra keys. NotificationHandlingService reads the push data bundle and the
     * notification id string under the first two of them.
     */
    public static final String KEY_EXTRA_PUSH_DATA = "gto_mid_push_key_push_data";
    public static final String KEY_EXTRA_ID = "gto_mid_push_key_id";
    public static final String KEY_EXTRA_STICKY = "gto_mid_push_key_sticky";
    
    /**
     * Passed to the IntentService constructor as the name of the worker thread that handles
     * intents.
     */
    public static final String REGISTRATION_INTENT_WORKER_THREAD_NAME = "MidNotificationsSdkRegistrationIntentService";
}
