package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the crypto engines.
 */
public final class CryptoEngineManager extends ContextHolder {

    /**
     * The engines.
     */
    private final List<KeyHandle> engines = new ArrayList<KeyHandle>();

    /**
     * Stores the context.
     *
     * @param context the context.
     */
    public CryptoEngineManager(final LowLevelServiceImpl context) {
        // The context is kept by ContextHolder and used when engines are created or loaded.
        super(context);
    }

    /**
     * Returns the list of engines.
     *
     * @return the list of engines.
     */
    public final ArrayList<KeyHandle> getEngines() {
        // Returns a copy, so callers cannot change the manager's list.
        return new ArrayList<KeyHandle>(engines);
    }

    /**
     * Creates a new engine with given key index, key usage and type. If an engine with such parameters already exists, exception will be thrown.
     *
     * @param keyIndex the key index.
     * @param keyUsage the key usage.
     * @param type     the engine type.
     * @return the new engine instance.
     * @throws IllegalStateException if the engine already exists.
     */
    public final KeyHandle createEngine(final int keyIndex, final KeyUsage keyUsage, final CryptoEngineType type) {
        // An engine is identified by its key index together with its key usage; the type plays no
        // part in the duplicate check.
        KeyHandle engine = findEngine(keyIndex, keyUsage);
        if (engine != null) {
            throw new IllegalStateException(
                    "Duplicate crypto engine by key index and key usage - call destroy and remove methods first");
        }
        // Only SOFT_PKI produces an engine; any other type makes this method return null and
        // nothing is added.
        if (type == CryptoEngineType.SOFT_PKI) {
            engine = new SoftPkiKeyOperation(context, keyIndex, keyUsage);
        }
        if (engine != null) {
            engines.add(engine);
        }
        return engine;
    }

    /**
     * Returns the CryptoEngine for specified index and usage.
     *
     * @param keyIndex key index
     * @param keyUsage key usage
     * @return null if the engine was not found
     */
    public final KeyHandle findEngine(final int keyIndex, final KeyUsage keyUsage) {
        // Linear scan that returns the first match; at most one can exist, because createEngine
        // rejects duplicates.
        for (KeyHandle engine : engines) {
            if (engine.getKeyIndex() == keyIndex && engine.getKeyUsage() == keyUsage) {
                return engine;
            }
        }
        return null;
    }

    /**
     * Removes an engine from the manager database.
     *
     * @param engine the engine to remove.
     * @throws IllegalStateException if the engine was not found.
     */
    public final void removeEngine(final KeyHandle engine) {
        // Removal of an unknown engine fails loudly instead of being ignored.
        if (!engines.contains(engine)) {
            throw new IllegalStateException("Deleting crypto engine which is not in the manager database");
        }
        engines.remove(engine);
    }

    /**
     * Clears the engines without storing to DB
     */
    public final void clearEngines() {
        engines.clear();
    }

    /**
     * This method clears the crypto engines in the encrypted storage.
     *
     * @throws SecureStorageException
     * @throws UserVerificationException 
     */
    public final void resetStorage() throws SecureStorageException, UserVerificationException {
        // The in-memory list is emptied before storage is opened, so it is empty even if opening
        // the storage fails.
        engines.clear();
        final LoginManagerImpl loginManager = context.obtainLoginManager();
        final SecureStorage storage = loginManager.openStorage("STORAGE_CRYPTO_ENGINES_", DefaultFlags.DEFAULT_FLAG_3);
        try {
            // The storage is locked again even when clearing fails.
            storage.delete();
        } finally {
            storage.lock();
        }
    }

    /**
     * Loads the engines from storage.
     *
     * @throws SecureStorageException
     * @throws UserVerificationException 
     */
    public final void loadEngines() throws SecureStorageException, UserVerificationException {
        // Loading replaces the list; when there is no stored JSON the manager ends up empty.
        engines.clear();
        final LoginManagerImpl loginManager = context.obtainLoginManager();
        final SecureStorage storage = loginManager.openStorage("STORAGE_CRYPTO_ENGINES_", DefaultFlags.DEFAULT_FLAG_3);
        try {
            final String json = storage.getStringOrDefault("KEY_CRYPTO_ENGINES", null);
            if (json != null) {
                // A TypeToken keeps the element type, so Gson builds KeyDescriptor objects and not
                // generic maps.
                for (final KeyDescriptor keyDescriptor : (List<KeyDescriptor>) new Gson().fromJson(json, new TypeToken<List<KeyDescriptor>>() {
                }.getType())) {
                    BaseKeyRequest engine = null;
                    // Descriptors of any type other than SOFT_PKI are skipped silently.
                    if (keyDescriptor.getCryptoEngineType() == CryptoEngineType.SOFT_PKI) {
                        engine = new SoftPkiKeyOperation(context);
                    }
                    if (engine != null) {
                        // The stored credential id, key index and usage are copied back onto the
                        // new engine.
                        engine.setDescription(keyDescriptor.getCredentialId());
                        engine.setSequence(keyDescriptor.getKeyIndex());
                        engine.setUsage(keyDescriptor.getKeyUsage());
                        engines.add(engine);
                    }
                }
            }
        } finally {
            storage.lock();
        }
    }

    /**
     * Stores the engines.
     *
     * @throws SecureStorageException
     * @throws UserVerificationException 
     */
    public final void saveEngines() throws SecureStorageException, UserVerificationException {
        final LoginManagerImpl loginManager = context.obtainLoginManager();
        final SecureStorage storage = loginManager.openStorage("STORAGE_CRYPTO_ENGINES_", DefaultFlags.DEFAULT_FLAG_3);
        try {
            // Only index, usage, credential id and type are persisted; these are the same fields
            // that loadEngines reads back.
            final List<KeyDescriptor> keyDescriptors = new ArrayList<KeyDescriptor>();
            for (final KeyHandle engine : engines) {
                keyDescriptors.add(
                        new KeyDescriptor(
                                engine.getKeyIndex(),
                                engine.getKeyUsage(),
                                engine.getCredentialId(),
                                engine.getCryptoEngineType()));
            }

            final String serialized = new Gson().toJson(keyDescriptors, new TypeToken<List<KeyDescriptor>>() {
            }.getType());

            if (serialized == null) {
                storage.setString("KEY_CRYPTO_ENGINES");
            } else {
                try {
                    // The JSON is stored encrypted as UTF-8 bytes under the same key that
                    // loadEngines reads.
                    storage.setEncrypted("KEY_CRYPTO_ENGINES", serialized.getBytes("UTF-8"));
                } catch (final UnsupportedEncodingException e) {
                    throw new SecureStorageException(e);
                }
            }
        } finally {
            // The storage is locked on every path, including after an encoding failure.
            storage.lock();
        }
    }
}
