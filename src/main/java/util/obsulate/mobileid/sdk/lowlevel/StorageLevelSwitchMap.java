/*
 * Indexed by level minus one. A slot left at 0, as when a level constant is absent at run time,
 * matches no case, so createStorage returns null.
 */
package util.obsulate.mobileid.sdk.lowlevel;

// Maps each isolation level to its case in StorageFactory.createStorage.
final class StorageLevelSwitchMap {
    static final int[] levelMap = new int[Level.values().length];

    static {
        try {
            levelMap[Level.FIRST - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            levelMap[Level.SECOND - 1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            levelMap[Level.THIRD - 1] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
