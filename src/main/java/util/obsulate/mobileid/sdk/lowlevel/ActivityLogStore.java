/*
 * Keeps a per-user activity log in encrypted secure storage as numbered JSON entries bounded by a
 * configured capacity, and relays log progress and completion events to listeners. appendEntry
 * checks, filters and truncates a record, writes it under the next index, then drops the oldest
 * keys past capacity; readLogs walks the same index range newest first. Both bound the entries by
 * two stored counters, the first and last index, and hold the object lock, so appends and reads do
 * not interleave. Events go either to the UI event bus or to registered callbacks, each on its own
 * Handler.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Handler;

import com.welrotec.androiduieventbus.UiEventBus;
import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityLogCallback;
import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityLogManager;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.events.EventActivityLogCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventProgressNonAbortable;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActivityLogStore implements ActivityLogManager {

    /**
     * Registered callbacks mapped to the Handler each is run on; guarded by this object's lock and
     * kept in insertion order, so dispatch follows registration order.
     */
    private final Map<ActivityLogCallback, Handler> callbacks;
    private final LowLevelServiceImpl sdkProvider;

    public ActivityLogStore(LowLevelServiceImpl sdkProvider) {
        this.callbacks = new LinkedHashMap();
        this.sdkProvider = sdkProvider;
    }

    /**
     * Adding a callback that is already registered replaces its Handler but keeps its original
     * position in the map.
     */
    @Override
    public final synchronized void addCallback(ActivityLogCallback activityLogCallback, Handler handler) {
        this.callbacks.put(activityLogCallback, handler);
    }

    @Override
    public final synchronized void removeCallback(ActivityLogCallback activityLogCallback) {
        this.callbacks.remove(activityLogCallback);
    }

    /**
     * Only forwards the request to the status holder and returns at once; this method reads
     * nothing from storage itself.
     */
    @Override
    public final void retrieveActivityLogs() {
        this.sdkProvider.getStatusHolder().requestLogs();
    }

    /**
     * Alias for clearLogs, so it returns the same result codes.
     */
    @Override
    public final Result reset() {
        return clearLogs();
    }

    /**
     * Deletes the current user's whole log storage. A storage failure maps to
     * INTERNAL_STORAGE_FAILURE and a user verification failure to USER_VERIFICATION_FAILURE;
     * otherwise the result is SUCCESS.
     */
    public final VoidResult clearLogs() {
        try {

            final SecureStorage storage = openStorage();
            try {
                storage.delete();
            } finally {
                // Relocking in finally locks the storage again even when delete throws.
                storage.lock();
            }
        } catch (SecureStorageException ex) {
            return new VoidResult(ResultCode.INTERNAL_STORAGE_FAILURE, ex);
        } catch (UserVerificationException e) {
            return new VoidResult(ResultCode.USER_VERIFICATION_FAILURE, e);
        }

        return new VoidResult(ResultCode.SUCCESS);
    }

    public final void dispatchEvent(final BaseEvent event) {
        // When the event bus is configured, events go only to the bus and registered callbacks are
        // not called.
        if (this.sdkProvider.getConfiguration().isEventBusUsed()) {
            UiEventBus.post(event);
            return;
        }

        final Map<ActivityLogCallback, Handler> callbacks;
        // Copy the map under the lock, then post outside it, so callbacks added or removed
        // meanwhile neither block dispatch nor disturb the iteration.
        synchronized (this) {
            callbacks = new LinkedHashMap<ActivityLogCallback, Handler>(this.callbacks);
        }
        for (Map.Entry<ActivityLogCallback, Handler> entry : callbacks.entrySet()) {
            final ActivityLogCallback callback = entry.getKey();

            // Each callback runs on its own Handler's thread, not on the caller's.
            entry.getValue().post(new Runnable() {
                @Override
                public void run() {
                    if (event instanceof EventProgressNonAbortable) {

                        callback.onProgress((EventProgressNonAbortable) event);
                    } else if (event instanceof EventActivityLogCompleted) {

                        callback.onCompleted((EventActivityLogCompleted) event);
                    } else {
                        // An unsupported event type fails on the Handler's thread when the
                        // Runnable runs, not in the caller of dispatchEvent.
                        throw new IllegalStateException("Operation is not supported for this mode.");
                    }
                }
            });
        }
    }

    /**
     * Stores one record as the newest entry, then trims the log to capacity. The keys
     * activity_log_first_index and activity_log_last_index bound the live range inclusively, and
     * each entry is stored under its decimal index as key.
     */
    public final synchronized void appendEntry(ActivityRecord activityRecord) throws SecureStorageException, UserVerificationException {

        long lastIdx = 0;
        long firstIndex;
        ActivityRecord entryVisible;
        int capacity = this.sdkProvider.obtainSettingsManager().getActivityLogCapacity();

        final SecureStorage openStorage = openStorage();

        entryVisible = activityRecord;

        // If the counters cannot be read, they are set to last 0 and first 1, which is an empty
        // range because 1 + 0 - 1 = 0 entries.
        try {
            lastIdx = openStorage.getLong2("activity_log_last_index");
            firstIndex = openStorage.getLong2("activity_log_first_index");

        } catch (SecureStorageException store) {

            // Only the first 8 bytes hold the big-endian long; the other 24 stay zero.
            ByteBuffer bbl = ByteBuffer.allocate(32);
            bbl.putLong(lastIdx);
            openStorage.setEncrypted("activity_log_last_index", bbl.array());


            ByteBuffer bbf = ByteBuffer.allocate(32);
            bbf.putLong(1);
            openStorage.setEncrypted("activity_log_first_index", bbf.array());

            firstIndex = 1;
        }

        // With a capacity of 0 or less nothing is written, but the trim below still runs and
        // removes any existing entries.
        if (capacity > 0) {

            // Records missing a type, completion status or date are dropped without error.
            if (entryVisible.getType() == null || entryVisible.getCompletionStatus() == null || entryVisible.getDate() == null) {
                entryVisible = null;
            } else {

                List<ActivityType> typesToOmit = this.sdkProvider.getConfiguration().getActivityTypesToOmitFromLogs();

                // A record whose type is in the configured omit list is also dropped; a null list
                // omits nothing.
                if (!(typesToOmit == null || !typesToOmit.contains(entryVisible.getType()))) {
                    entryVisible = null;
                } else {

                    String transactionId = truncateField(entryVisible.getTransactionId());
                    String info = truncateField(entryVisible.getInfo());

                    // Comparing references works here because truncateField returns the same
                    // String when it leaves a value unchanged, so a new record is built only when
                    // a field was shortened.
                    if (transactionId != entryVisible.getTransactionId() || info != entryVisible.getInfo()) {

                        ActivityRecord activityRecord2 = new ActivityRecord(entryVisible.getCompletionStatus(), entryVisible.getDate(), entryVisible.getType(), transactionId, info);
                        entryVisible = activityRecord2;
                    }
                }
            }


            if (entryVisible != null) {

                String json = new Gson().toJson(entryVisible);
                // The new entry goes at last + 1; e.g. with first 1 and last 3 it is stored under
                // key "4".
                lastIdx += 1;

                String key = Long.toString(lastIdx);

                if (json == null) {
                    openStorage.setString(key);
                } else try {
                    openStorage.setEncrypted(key, json.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new SecureStorageException(e);
                }

                ByteBuffer bbl2 = ByteBuffer.allocate(32);
                bbl2.putLong(lastIdx);
                // The last index is written only after the entry itself, so a failed entry write
                // leaves the counter unchanged.
                openStorage.setEncrypted("activity_log_last_index", bbl2.array());
            }
        }

        // Drop the oldest entries that exceed the capacity.
        if (1 + lastIdx - firstIndex > capacity) {

            // The live count is 1 + last - first; e.g. capacity 3, first 1 and last 4 give 4
            // entries, so key "1" is passed to setString and first becomes 2.
            for (; 1 + lastIdx - firstIndex > capacity; firstIndex += 1) {
                openStorage.setString(Long.toString(firstIndex));
            }

            ByteBuffer bbf2 = ByteBuffer.allocate(32);
            bbf2.putLong(firstIndex);
            // The new first index is stored only after every surplus key has been handled.
            openStorage.setEncrypted("activity_log_first_index", bbf2.array());
        }
    }

    /**
     * Returns stored records newest first, from the last index down to the first. The list is
     * empty when the capacity is not positive, without opening storage, or when the counters
     * cannot be read.
     */
    public final synchronized ArrayList readLogs() throws SecureStorageException, UserVerificationException {
        ArrayList logs;

        int capacity = this.sdkProvider.obtainSettingsManager().getActivityLogCapacity();

        logs = new ArrayList();

        if (capacity > 0) {

            Gson gson = new Gson();

            final SecureStorage openStorage = openStorage();

            long lastIdx, firstIndex;
            try {
                lastIdx = openStorage.getLong2("activity_log_last_index");
                firstIndex = openStorage.getLong2("activity_log_first_index");
            } catch (SecureStorageException e) {

                return logs;
            }

            while (lastIdx >= firstIndex) {

                // Each entry is read by its index key and parsed by Gson into an ActivityRecord.
                final String json = openStorage.getString(Long.toString(lastIdx));
                logs.add(gson.fromJson(json, ActivityRecord.class));
                lastIdx -= 1;
            }
        }
        return logs;
    }

    /**
     * Values over 200 characters become their first 199 plus an ellipsis, 200 in all; null and
     * shorter values come back as the same reference.
     */
    private static String truncateField(String value) {
        if (value == null || value.length() <= 200) {
            return value;
        }
        return value.substring(0, 199) + "…";
    }

    /**
     * The storage file name includes the logged-in user id, so each user has a separate log. The
     * storage is unlocked with the user's key, and an SdkException3 from unlocking is rethrown
     * wrapped in SecureStorageException.
     */
    private SecureStorage openStorage() throws SecureStorageException, UserVerificationException {
        String fileName = "STORAGE_ACTIVITY_LOGS_" + this.sdkProvider.obtainLoginManager().getLoggedInUserId();
        SecureStorage storage = FactoryManager.getInstance().getStorageManager().open(fileName, DefaultFlags.DEFAULT_FLAG_8);

        try {
            storage.unlock(this.sdkProvider.obtainLoginManager().getUserKey());
            return storage;
        } catch (SdkException3 userVerificationException) {

            throw new SecureStorageException(userVerificationException);
        }
    }
}
