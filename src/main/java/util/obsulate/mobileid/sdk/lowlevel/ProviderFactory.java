package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Class to create different types of storage objects.
 */
public final class ProviderFactory {

    /**
     * Creates the provider object.
     *
     * @param type
     * 		         the storage type.
     * @param database
     * 		         the database name.
     *
     * @return
     * 		    the storage object.
     *
     * @throws
     * 		    FrameException if the storage could not be created.
     */
    public static StorageBase createProvider(final int type, final String database) throws FrameException {
        // Storage creation goes through StorageFactory; a FrameException from it reaches the
        // caller unchanged.
        StorageBase storage;
		/* create the storage factory. */
        StorageFactory storageFactory = new StorageFactory();
		/* create the storage object. */
        storage = storageFactory.createStorage(type, database);
        return storage;
    }
}
