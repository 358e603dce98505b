/*
 * Keeps a FIFO queue of IpmsMessage objects, persisted as JSON in a per-user secure storage. The
 * queue is loaded lazily on the first enqueue or dequeue and kept in memory; each change writes
 * the whole queue back. Every read or write opens the storage, unlocks it with the logged-in
 * user's key, and locks it again when done, so it stays locked between calls.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Queue;

public final class PendingMessageQueue
{
    private final LowLevelServiceImpl session;
    /**
     * Null until first use; after that the in-memory copy is the source of truth, and storage is
     * written but never reread.
     */
    private Queue<IpmsMessage> messages;

    public PendingMessageQueue(LowLevelServiceImpl session) {
        this.session = session;
    }

    public final void enqueue(IpmsMessage message)
            throws SecureStorageException, UserVerificationException {
        if (this.messages == null) {
            this.messages = loadMessages(openCache());
        }
        this.messages.add(message);
        saveMessages(openCache(), this.messages);
    }

    public final IpmsMessage dequeue()
            throws SecureStorageException, UserVerificationException {
        if (this.messages == null) {
            this.messages = loadMessages(openCache());
        }
        IpmsMessage oldest = null;
        // On an empty queue dequeue returns null and skips the write.
        if (!this.messages.isEmpty()) {
            oldest = this.messages.poll();
            saveMessages(openCache(), this.messages);
        }
        return oldest;
    }

    private final SecureStorage openCache()
            throws SecureStorageException, UserVerificationException {
        // The storage name ends with the user id, so each logged-in user has a separate queue.
        String name = "STORAGE_IPMS_CACHE" + session.obtainLoginManager().getLoggedInUserId();
        int flags = DefaultFlags.DEFAULT_FLAG_4;
        SecureStorage cache = FactoryManager.getInstance().getStorageManager().open(name, flags);
        // Unlock failures are rewrapped so callers only handle SecureStorageException.
        try {
            cache.unlock(session.obtainLoginManager().getUserKey());
        } catch (SdkException3 sue) {
            throw new SecureStorageException(sue);
        }
        return cache;
    }

    private final Queue<IpmsMessage> loadMessages(SecureStorage cache)
            throws SecureStorageException {
        try {
            String json = cache.getString("key ipms messages");
            Gson gson = new Gson();
            Type type = new TypeToken<Queue<IpmsMessage>>() {}.getType();
            return gson.fromJson(json, type);
        } catch (SecureStorageException se) {
            //no op intended: if there is no cache, make messages from empty cache
            return new LinkedList<IpmsMessage>();
        } finally {
            // Locking in finally relocks the storage that openCache unlocked, even when reading
            // fails.
            cache.lock();
        }
    }

    private final void saveMessages(SecureStorage cache, Queue<IpmsMessage> messages)
            throws SecureStorageException
    {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<Queue<IpmsMessage>>() {}.getType();
            String json = gson.toJson(messages, type);
            if (json == null) {
                cache.setString("key ipms messages");
            } else {
                try {
                    // Stored as UTF-8 bytes through setEncrypted under the same key that
                    // loadMessages reads.
                    cache.setEncrypted("key ipms messages", json.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException uee) {
                    /* Should not be thrown in practice; generate SecureStorageException in that situation. */
                    throw new SecureStorageException(uee);
                }
            }
        } finally {
            cache.lock();
        }
    }
}
