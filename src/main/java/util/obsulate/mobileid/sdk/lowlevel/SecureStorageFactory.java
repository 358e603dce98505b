/*
 * Opens named secure storage for the session: the context constructor configures the shared
 * application context, and open builds the storage for a variant and wraps it with a device
 * fingerprint source from the session's secure channel.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;

public final class SecureStorageFactory {

    private LowLevelServiceImpl session;

    public SecureStorageFactory() {
    }

    public SecureStorageFactory(Context applicationContext, LowLevelServiceImpl sdk) {
        super();

        try {
            AppContextHolder.configure(applicationContext);
        } catch (FrameException e) {
            // A configuration failure is rethrown unchecked, so construction fails instead of
            // going on with an unconfigured context.
            throw new IllegalStateException(e);
        }

        this.session = sdk;
    }

    public final SecureStorage open(String storageName, int variant) {
        try {
            new StorageFactory();
            StorageBase storage = StorageFactory.createStorage(variant, storageName);
            return new SecureStorage(storageName, storage, (session.obtainSecureChannel().newDeviceFingerprintSource()));
        } catch (FrameException e) {
            // Any FrameException from building the storage or its key surfaces to callers as an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Can't get secure storage", e);
        }
    }

}
