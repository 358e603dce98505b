/*
 * Wraps a CryptoEngine with a name-based read and write API. Names and string values are encoded
 * as UTF-8, and the raw bytes from the engine's process call are decoded here into int, long or
 * String. Passcode unlocking goes through unlock, which passes the KeyBytesProvider to the engine
 * under a fixed field name. getWithPasscode combines unlock, the read and a closing engine
 * unlock() call in one method.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Facade over a CryptoEngine that turns its FrameException into SecureStorageException; the key
 * field is set but not read here.
 */
public final class SecureStorage {
    /**
     * The CryptoEngine that every method here delegates to.
     */
    private final CryptoEngine isInitialized;
    private final String key;
    private final KeyBytesProvider config;


    public SecureStorage(String keyProvider, CryptoEngine storage, KeyBytesProvider fingerprintSupplier) {
        this.isInitialized = storage;
        this.key = keyProvider;
        this.config = fingerprintSupplier;
    }

    /**
     * Reports the engine's isLocked() state; getWithPasscode reads only when this is true.
     */
    public final boolean isInitialized() {
        return isInitialized.isLocked();
    }

    /**
     * Delegates to the engine's lock() call; a FrameException is rethrown with its message kept.
     */
    public final void delete() throws SecureStorageException {
        try {
            isInitialized.lock();
        } catch (FrameException storage) {
            throw new SecureStorageException(storage.getMessage(), storage);
        } 
    }

    public final boolean check(byte[] bytes, byte[] bytes2) throws SecureStorageException {
        boolean result = false;
        try {
            result = isInitialized.verify(bytes, bytes2);
        } catch (FrameException secureStorageException) {
            // a failed verification is reported as false
        } 
        return result;
    }

    /**
     * True when the engine's isReady() reports ready; getWithPasscode uses it to decide whether to
     * unlock first and whether to call the engine's unlock() afterwards.
     */
    public final boolean isUnlocked() throws SecureStorageException {
        try {
            return isInitialized.isReady();
        } catch (FrameException e) {
            throw new SecureStorageException(e.getMessage(), e);
        } 
    }

    /**
     * Builds a CryptoSettings from the passcode plus the fingerprint manager and initialises the
     * handle with it.
     */
    public final void unlock(byte[] bytes) throws SecureStorageException, SdkException3 {
        // The provider is added under the exact field name
        // "PropertyStorage.DeviceFingerPrintManager" alongside the passcode bytes.
        CryptoSettings clf = new CryptoSettings.Builder(bytes).withField("PropertyStorage.DeviceFingerPrintManager", this.config).build();
        try {
            this.isInitialized.initialize(clf);
        } catch (FrameException secureStorageException) {
            // Only a FrameException whose message is exactly "Invalid passcode" becomes
            // SdkException3, so callers can tell a wrong passcode from other storage errors; any
            // other message, including null, becomes SecureStorageException.
            if ("Invalid passcode".equals(secureStorageException.getMessage())) {
                throw new SdkException3(secureStorageException);
            }
            throw new SecureStorageException(secureStorageException);
        } 
    }

    /**
     * Calls the engine's unlock(), the same call getWithPasscode makes when it finishes.
     */
    public final void lock() throws SecureStorageException {
        try {
            this.isInitialized.unlock();
            return;
        } catch (FrameException e) {
            throw new SecureStorageException(e.getMessage(), e);
        } 
    }

    public final void setString(String string) throws SecureStorageException {
        try {
            // The string is encoded as UTF-8 before it reaches the engine, matching the decoding
            // in getString and getStringOrDefault.
            byte[] data = string.getBytes("UTF-8");
            this.isInitialized.reset(data);
            return;
        } catch (FrameException e) {
            throw new SecureStorageException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new SecureStorageException(e.getMessage(), e);
        } 
    }

    public final void setEncrypted(String passcode, byte[] data) throws SecureStorageException {
        try {
            byte[] cpt = passcode.getBytes("UTF-8");
            // A null or zero-length data array takes the reset path with only the passcode bytes;
            // any other data is stored together with them.
            if (data == null || data.length <= 0) {
                this.isInitialized.reset(cpt);
            } else {
                this.isInitialized.store(cpt, data);
            }
            return;
        } catch (FrameException e) {
            throw new SecureStorageException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecureStorageException(e);
        } 
    }

    public final byte[] getBytes(String string) throws SecureStorageException {
        try {
            byte[] data = string.getBytes("UTF-8");
            // Returns whatever process yields, which may be null; the typed getters below treat
            // null as a missing value.
            return this.isInitialized.process(data);
        } catch (FrameException e) {
            throw new SecureStorageException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecureStorageException(e);
        } 
    }

    public final int getInt2(String string) throws SecureStorageException {
        try {
            int integer = 0;
            byte[] data = this.getBytes(string);
            if (data != null) {
                // getInt reads the first four bytes as big-endian and ignores any further bytes,
                // so 00 00 01 02 gives 258.
                integer = ByteBuffer.wrap(data).getInt();
            } else {
                // A missing value becomes IllegalArgumentException here and is wrapped by the
                // catch below, so callers see only SecureStorageException.
                throw new IllegalArgumentException("Failed to read integer value from the storage");
            }
            return integer;
        } catch (IllegalArgumentException e) {
            throw new SecureStorageException(e);
        }
    }

    public final int getIntOrDefault(String name, int v) throws SecureStorageException {
        int integer = v;
        try {
            byte[] data = this.getBytes(name);
            // A null result leaves the default in place, so getIntOrDefault("n", 5) returns 5 when
            // nothing is stored under "n".
            if (data != null) {
                integer = ByteBuffer.wrap(data).getInt();
            }
        } catch (BufferUnderflowException e) {
            // too short a value falls back to the default
        }
        return integer;
    }

    public final long getLong2(String name) throws SecureStorageException {
        try {
            long value = 0;
            byte[] data = this.getBytes(name);
            if (data != null) {
                // getLong reads the first eight bytes as big-endian, so the stored value needs at
                // least eight bytes.
                value = ByteBuffer.wrap(data).getLong();
            } else {
                throw new IllegalArgumentException("Failed to read long value from the storage");
            }
            return value;
        } catch (IllegalArgumentException e) {
            throw new SecureStorageException(e);
        }
    }

    public final String getString(String string) throws SecureStorageException {
        try {
            String str = "";
            byte[] data = this.getBytes(string);
            if (data != null) {
                str = new String(data, "UTF-8");
            } else {
                throw new IllegalArgumentException("Cannot read string value from the secure storage");
            }
            return str;
        } catch (RuntimeException e) {
            throw new SecureStorageException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecureStorageException(e);
        }
    }

    public final String getStringOrDefault(String name, String v) throws SecureStorageException {
        String string = v;
        try {
            byte[] data = this.getBytes(name);
            // Unlike getString, a null result keeps the supplied default instead of failing.
            if (data != null) {
                string = new String(data, "UTF-8");
            }
        } catch (RuntimeException e) {
            throw new SecureStorageException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SecureStorageException(e);
        }
        return string;
    }

    public final byte[] getWithPasscode (byte[] passcode, String string) throws SecureStorageException, SdkException3 {
        byte[] data = null;
        // When isLocked() is false nothing is read and null is returned.
        if (this.isInitialized.isLocked()) {
            try {
                if (!this.isUnlocked()) {
                    this.unlock(passcode);
                }
                data = getBytes(string);
            } finally {
                if (this.isUnlocked()) {
                    try {
                        this.isInitialized.unlock();
                    } catch (FrameException lActivateError) {
                        throw new SecureStorageException(lActivateError.getMessage(), lActivateError);
                    }
                }
            }
        }
        return data;
    }
}
