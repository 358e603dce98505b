/*
 * Routes incoming notifications and keeps the notification profile. handleNotification sorts a
 * bundle into FOREIGN, which is acknowledged at once as failed, or POLL_SERVER, whose id is queued
 * in pendingNotifications and persisted to SharedPreferences so it survives restarts.
 * flushPendingNotifications later acknowledges each queued id and empties the queue.
 * Acknowledgements go to the UI event bus when the configuration enables it, otherwise to each
 * registered callback on its own Handler. The profile maps each NotificationMethod to an id and is
 * stored as JSON beside a sync-needed flag that every profile change sets.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationKind;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.NotificationMethod;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventNotificationAcknowledge;
import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationCallback;
import com.welrotec.mobileid.sdk.lowlevel.notifications.NotificationManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Implementation for notification manager.
 **/
public final class NotificationManagerImpl extends ContextHolder implements NotificationManager {

    /**
     * Callbacks held together with related handler.
     **/
    private final Map<NotificationCallback, Handler> callbackHandlers;

    /**
     * The pending notifications which have not yet been processed by the service (poll).
     *
     * @see #dispatchNotification(String, NotificationKind, boolean)
     **/
    private final Set<String> pendingNotifications;

    /**
     * Restores the queue saved by earlier runs before any notification is handled, so ids queued
     * before a restart can still be flushed.
     */
    public NotificationManagerImpl(LowLevelServiceImpl sdkService) {
        super(sdkService);
        callbackHandlers = new LinkedHashMap<>();
        pendingNotifications = new HashSet<>();
        restorePendingNotifications();
    }

    /**
     * The LinkedHashMap keeps insertion order, so acknowledgements are posted to handlers in the
     * order the callbacks were first added.
     */
    @Override
    public final synchronized void addNotificationCallback(NotificationCallback callback, Handler handler) {
        // Adding the same callback again replaces its handler.
        callbackHandlers.put(callback, handler);
    }

    @Override
    public final synchronized void removeNotificationCallback(NotificationCallback callback) {
        callbackHandlers.remove(callback);
    }

    /**
     * Returns true only when the stored id for the method changes. Example: with {PUSH → "a"}
     * saved, setting PUSH to "a" returns false and writes nothing, while setting it to "b" sets
     * the sync flag, saves {PUSH → "b"}, republishes the status if READY and returns true. A null
     * method returns false without reading storage.
     */
    @Override
    public final synchronized boolean setNotificationProfile(NotificationMethod method, String id) {
        boolean updated = false;
        if (method != null) {
            Map<NotificationMethod, String> profile = loadNotificationProfile();
            String previous = profile.put(method, id);
            if (previous == null || !previous.equals(id)) {
                setSyncNeeded(true);
                saveNotificationProfile(profile);
                // The status is republished only in READY; in any other state the saved sync flag
                // is the only record of the change.
                if (context.getStatus() == Status.READY) {
                    context.getStatusHolder().publish();
                }
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Unlike setNotificationProfile, a missing entry or a null method changes nothing here: no
     * flag, no save and no publish.
     */
    @Override
    public final synchronized void removeNotificationProfile(NotificationMethod method) {
        Map<NotificationMethod, String> profile = loadNotificationProfile();
        String removed = profile.remove(method);
        if (removed != null) {
            setSyncNeeded(true);
            saveNotificationProfile(profile);
            if (context.getStatus() == Status.READY) {
                context.getStatusHolder().publish();
            }
        }
    }

    /**
     * A null bundle or one holding a "message" key is FOREIGN; any other bundle, even an empty
     * one, is POLL_SERVER. No bundle value is read.
     */
    @Override
    public final NotificationKind parseNotificationKind(Bundle bundle) {
        if (bundle == null || bundle.containsKey("message")) {
            return NotificationKind.FOREIGN;
        }
        return NotificationKind.POLL_SERVER;
    }

    /**
     * FOREIGN notifications are acknowledged at once with success false and never queued.
     * POLL_SERVER ids are queued first; then READY sets the status to READY again, LOGGED_OUT
     * starts a login, and any other status leaves the id waiting in the queue.
     */
    @Override
    public final NotificationKind handleNotification(String notificationId, Bundle bundle) {
        NotificationKind kind = parseNotificationKind(bundle);
        if (NotificationKind.FOREIGN == kind) {
            dispatchNotification(notificationId, NotificationKind.FOREIGN, false);
        } else {
            enqueueNotification(notificationId);
            if (Status.READY.equals(context.getStatusHolder().getStatus())) {
                context.getStatusHolder().setStatus(Status.READY);
            } else if (Status.LOGGED_OUT.equals(context.getStatusHolder().getStatus())) {
                context.obtainLoginManager().login();
            }
        }
        return kind;
    }

    /**
     * Internal helper to list all methods of type push as "NAME:value" strings.
     *
     * @return list of methods
     **/
    public final synchronized ArrayList getPushMethods() {
        // The profile is keyed by NotificationMethod, so the list holds at most one entry: {PUSH →
        // "abc"} gives ["PUSH:abc"], and no PUSH entry gives an empty list.
        Set<Map.Entry<NotificationMethod, String>> pairs = loadNotificationProfile().entrySet();
        ArrayList methods = new ArrayList<>();
        for (Map.Entry<NotificationMethod, String> riter : pairs) {
            if (NotificationMethod.PUSH.equals(riter.getKey())) {
                methods.add(riter.getKey().name() + ":" + riter.getValue());
            }
        }
        return methods;
    }

    /**
     * Internal helper for dispatching and clearing all pending notifications.
     *
     * @see #dispatchNotification(String, NotificationKind, boolean)
     **/
    public final synchronized void flushPendingNotifications() {
        for (final String pu : pendingNotifications) {
            // The empty string stands for a null id queued by enqueueNotification; it is dropped
            // without an acknowledgement.
            if (!"".equals(pu)) {
                dispatchNotification(pu, NotificationKind.POLL_SERVER, true);
            }
        }
        // Clearing and persisting after the loop empties storage as well, so a restart does not
        // replay these ids.
        pendingNotifications.clear();
        persistPendingNotifications();
    }

    /**
     * Internal helper for acknowledge handling.
     * Acknowledge is posted either via the event bus or via registered
     * {@link NotificationCallback}s.
     *
     * @param notificationId - related notification id (if applicable)
     * @param kind         - one of {@link NotificationKind}
     * @param success      - acknowledge flag
     **/
    private synchronized void dispatchNotification(String notificationId, NotificationKind kind, boolean success) {
        final NotificationAcknowledgeEvent event = new NotificationAcknowledgeEvent(Flow.NONE,
                notificationId, kind, success);

        // The event bus and the callbacks are exclusive: when the bus is used, registered
        // callbacks receive nothing.
        if (context.getConfiguration().isEventBusUsed()) {
            UiEventBus.post(event);

        } else {
            // The live map is iterated while this lock is held, so add or remove calls from other
            // threads wait until every post is queued.
            Set<Map.Entry<NotificationCallback, Handler>> elements = callbackHandlers.entrySet();
            for (final Map.Entry<NotificationCallback, Handler> iterator : elements) {
                final NotificationCallback key = iterator.getKey();
                Handler withCallback = iterator.getValue();
                // Each callback runs later on its own Handler's thread, not on the thread that
                // called dispatchNotification.
                withCallback.post(new Runnable() {
                    @Override
                    public void run() {
                        if (event instanceof EventNotificationAcknowledge) {
                            key.onNotificationAcknowledge((EventNotificationAcknowledge) event);
                        }
                    }
                });
            }
        }
    }

    /**
     * Submits a {@link ServerPollRequest} for the next pending notification, if any.
     **/
    public final void sendNextPending() {
        // A poll is submitted to the status holder only when at least one id is queued; an empty
        // queue submits nothing.
        if (!pendingNotifications.isEmpty()) {
            String message = pendingNotifications.iterator().next();

            FactoryManager.getInstance().getSessionManager();
            ServerPollRequest poll = new ServerPollRequest(context);
            context.getStatusHolder().submit(poll);
        }
    }


    /**
     * Adds the notification id to the pending queue (empty string for null)
     * and persists the queue if it changed.
     *
     * @param notification - notification id
     **/
    private synchronized void enqueueNotification(String notification) {
        // HashSet.add returns false for an id already queued, so a duplicate is neither stored
        // twice nor written to storage again.
        boolean enqueued;
        if (notification == null) {
            // A null id is kept as the empty string, which flushPendingNotifications skips.
            enqueued = pendingNotifications.add("");
        } else {
            enqueued = pendingNotifications.add(notification);
        }

        if (enqueued) {
            persistPendingNotifications();
        }
    }

    /**
     * Restores the persisted pending notifications.
     **/
    private synchronized void restorePendingNotifications() {
        Context applicationContext = context.getConfiguration().getAndroidApplicationContext();
        if (applicationContext != null) {
            SharedPreferences preferences = applicationContext.getSharedPreferences("notification_queue", Context.MODE_PRIVATE);
            Set<String> input = new HashSet<>();
            Set<String> notifications = preferences.getStringSet("notification_queue", input);
            pendingNotifications.addAll(notifications);
        }
    }

    /**
     * Writes a snapshot of the queue to the same file and key that restorePendingNotifications
     * reads. apply updates memory at once and writes to disk in the background, and nothing is
     * written when there is no application context.
     */
    private synchronized void persistPendingNotifications() {
        Context applicationContext = context.getConfiguration().getAndroidApplicationContext();
        if (applicationContext != null) {
            SharedPreferences preferences = applicationContext.getSharedPreferences("notification_queue", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            // Stores a copy of the set, so later changes to the live set are saved on the next
            // write.
            editor.putStringSet("notification_queue", new HashSet<>(pendingNotifications));
            editor.apply();
        }
    }

    public final boolean isSyncNeeded() {
        // No null check here, unlike the queue methods. Not synchronized: the status holder asks
        // this under its own lock, while a profile change holds this lock and asks the status.
        Context androidApplicationContext = context.getConfiguration().getAndroidApplicationContext();
        SharedPreferences predicate =
                androidApplicationContext.getSharedPreferences("STORAGE_NOTIFICATION_PROFILE", Context.MODE_PRIVATE);

        return predicate.getBoolean("KEY_NEED_TO_SYNC_NOTIFICATIONS", false);
    }

    /**
     * Sets the flag that isSyncNeeded reads, in the same STORAGE_NOTIFICATION_PROFILE file that
     * holds the profile JSON.
     */
    public final synchronized void setSyncNeeded(boolean needSync) {
        Context androidApplicationContext = context.getConfiguration().getAndroidApplicationContext();
        SharedPreferences predicate =
                androidApplicationContext.getSharedPreferences("STORAGE_NOTIFICATION_PROFILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = predicate.edit();
        editor.putBoolean("KEY_NEED_TO_SYNC_NOTIFICATIONS", needSync);
        editor.apply();
    }

    /**
     * Returns a new mutable map on every call, so a caller that edits it must pass it to
     * saveNotificationProfile for the change to last. A missing key makes Gson return null and
     * malformed JSON throws JsonParseException; in both cases the empty map is returned.
     */
    private Map<NotificationMethod, String> loadNotificationProfile() {
        Map<NotificationMethod, String> cachedNotifications = new HashMap<>();
        Context androidApplicationContext = context.getConfiguration().getAndroidApplicationContext();
        SharedPreferences predicate =
                androidApplicationContext.getSharedPreferences("STORAGE_NOTIFICATION_PROFILE", Context.MODE_PRIVATE);
        // Read the stored profile map (if any) and deserialize it
        String iterator = predicate.getString("KEY_NOTIFICATION_METHOD_MAP", null);
        Type typeOfHashMap = new TypeToken<HashMap<NotificationMethod, String>>() {
        }.getType();
        try {
            Map<NotificationMethod, String> deserializedProfile = new Gson().fromJson(iterator, typeOfHashMap);
            if (deserializedProfile != null) {
                cachedNotifications = deserializedProfile;
            }
        } catch (JsonParseException e) {
            // keep the empty profile
        }
        return cachedNotifications;
    }

    private void saveNotificationProfile(Map<NotificationMethod, String> methodProfile) {
        String stringBytes = new Gson().toJson(methodProfile);

        Context androidApplicationContext = context.getConfiguration().getAndroidApplicationContext();
        SharedPreferences predicate =
                androidApplicationContext.getSharedPreferences("STORAGE_NOTIFICATION_PROFILE", Context.MODE_PRIVATE);

        SharedPreferences.Editor iterator = predicate.edit();
        iterator.putString("KEY_NOTIFICATION_METHOD_MAP", stringBytes);
        iterator.apply();
    }
}
