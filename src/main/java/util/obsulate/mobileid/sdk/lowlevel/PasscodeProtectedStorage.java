/*
 * Storage variant whose keys and values pass through a PasscodeVault bound to the table name, with
 * tables suffixed "Level3". initialize must run once before use: it records the iteration count
 * and sets up the vault from the crypto settings. verify then changes the passcode using that
 * stored count. The encrypt, decrypt, reset and close hooks overridden from StorageBase delegate
 * straight to the vault.
 */
package util.obsulate.mobileid.sdk.lowlevel;

final class PasscodeProtectedStorage extends StorageBase
{
    private static final byte[] nameBytes = {'L', 'e', 'v', 'e', 'l', '3'};
    private static final String storageName = new String(PasscodeProtectedStorage.nameBytes);
    private PasscodeVault engine;
    /**
     * Set by initialize; a count of 0 in the settings is replaced by SelectionMode.TWO.
     */
    private int iterationCount;

    PasscodeProtectedStorage(String storageTableName) {
        super(storageTableName);
        this.engine = new PasscodeVault(this.getTableName());
    }

    @Override
    public final void initialize(CryptoSettings cryptoSettings) throws FrameException {

        // if already open throw exception
        if (this.isReady()) {
            throw new FrameException("Trying to open already opened database. Please close first the storage");
        }

        // instanceof is false for null, so this check rejects a missing settings object.
        if (!(cryptoSettings instanceof CryptoSettings)) {
            throw new FrameException("Invalid or null crypto settings.  Use CryptoSettings.Builder to build it!");
        }

        synchronized (this.lock) {
            // retrieve crypto settings from the builder
            int iterationCount = cryptoSettings.getIterations();

            //if iteration count == 0, use the default
            this.iterationCount = (iterationCount == 0 ? SelectionMode.TWO : iterationCount);

            this.engine.initializeWithDevice(this.getTableName(), cryptoSettings);
            // opened is set only after the vault initializes, so an exception from
            // initializeWithDevice leaves opened false.
            this.opened = true;

        }
    }

    @Override
    public final boolean verify(byte[] oldPass, byte[] newPass) throws FrameException {
        // if not open throw exception
        if (!this.isReady()) {
            throw new FrameException("Storage is currently close.Please call the open method");
        }

        // check if passcode contains valid value
        if ( oldPass == null || oldPass.length == 0  || newPass == null || newPass.length == 0) {
            throw new FrameException("Input passcode that is empty or null is invalid");
        }

        // change the passcode with the current iteration count
        boolean match = this.engine.changePasscode(oldPass, newPass, this.iterationCount);

        // unlock runs whether or not the old passcode matched; the match result is returned
        // afterwards.
        this.unlock();

        return match;
    }

    @Override
    protected final String getTableSuffix() {
        return PasscodeProtectedStorage.storageName;
    }

    @Override
    protected final byte[] encryptKey(byte[] key) throws FrameException {

        return this.engine.wrapLookupKey(key);
    }

    @Override
    protected final byte[] encryptValue(byte[] value) throws FrameException {

        return this.engine.wrapSecret(value);
    }

    @Override
    protected final byte[] decryptValue(byte[] value) throws FrameException {

        return this.engine.decryptAllLayers(value);
    }

    @Override
    protected final int getMaxValueLength() {

        // 512 * 1024 = 524288 bytes per value.
        return 512 * 1024;
    }

    @Override
    protected final void resetCipher() {
        this.engine.wipe();
    }

    @Override
    protected final void closeCipher() {
        this.engine.clearKeys();
    }

}
