package util.obsulate.mobileid.sdk.lowlevel;

/**
 * <h4 class="desc">Storage Factory</h4>
 *
 * <p class="desc">
 * This class instantiates secure storage objects.
 * </p>
 */
public final class StorageFactory {

    /**
     * <h6 class="desc">Create storage</h6>
     *
     * <p class="desc">
     * Get a storage object of the desired isolation level:
     *    {@link CipherIsolationLevel#LEVEL_1}
     *    {@link CipherIsolationLevel#LEVEL_2}
     *    {@link CipherIsolationLevel#LEVEL_3}
     * </p>
     * @param cipherLevel
     *          The desired isolation level
     * @param cipherTableName
     *          The name of the storage table
     * @return The storage for the given level, or null if the level is not known.
     * @throws FrameException
     *          If the table name is empty or null, or the level is 0.
     */
    public static StorageBase createStorage(int cipherLevel, String cipherTableName) throws FrameException {

        if (cipherTableName == null || cipherTableName.length() == 0 || cipherLevel == 0) {
            throw new FrameException("Either one of your parameters is empty or null");
        }

        StorageBase secureStorage = null;

        // Levels index the map from 1, so a level below 1 or above the number of levels throws
        // ArrayIndexOutOfBoundsException instead of returning null.
        switch (StorageLevelSwitchMap.levelMap[cipherLevel - 1]) {
            case 1:
               secureStorage = new PlainStorage(cipherTableName);
                break;
            case 2:
                secureStorage = new CipherStorage(cipherTableName);
                break;
            case 3:
                secureStorage = new PasscodeProtectedStorage(cipherTableName);
                break;

            // A map slot left at 0 gives null storage.
            default:
                break;
        }
        return secureStorage;
    }
}
