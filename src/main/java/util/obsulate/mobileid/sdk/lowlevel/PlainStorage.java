package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Storage with plain text name, keys and values.
 **/
final class PlainStorage extends StorageBase {

    /**
     * Bytes of the table suffix.
     **/
    private static final byte[] nameBytes = {115, 116, 97, 110, 100, 97, 114, 100};
    /**
     * Table suffix built from {@link #nameBytes}.
     **/
    private static final String name2;


    /**
     * Initialize storage without encryption.
     * <p/>
     * Remark: NOT synchronized! Has to be done from the outside.
     *
     * @param suffix - suffix to distinguish from multiple storages
     **/
    PlainStorage(String suffix) {
        super(suffix);
    }

    static {
        // The bytes are decoded with the platform default charset.
        name2 = new String(nameBytes);
    }

    @Override
    public final void initialize(CryptoSettings userSettings) throws FrameException {
        if (isReady()) {
            throw new FrameException(
                    "Trying to open already opened database. Please close first the storage");
        }
        // Calling initialize twice without closing throws, because the opened flag stays set.
        this.opened = true;
    }

    /**
     * Not supported here.
     *
     * @return false
     * @throws FrameException
     */
    @Override
    public final boolean verify(byte[] verificationHash, byte[] reference) throws FrameException {
        // Always false, whatever hash and reference are given.
        return false;
    }


    @Override
    protected final String getTableSuffix() {
        return name2;
    }

    @Override
    protected final byte[] encryptKey(byte[] inputKey) throws FrameException {
        // Keys and values pass through unchanged, so stored data is plain text.
        return inputKey;
    }

    @Override
    protected final byte[] encryptValue(byte[] inputValue) throws FrameException {
        return inputValue;
    }

    @Override
    protected final byte[] decryptValue(byte[] encryptedValue) throws FrameException {
        return encryptedValue;
    }

    @Override
    protected final int getMaxValueLength() {
        // No length limit applies to values.
        return Integer.MAX_VALUE;
    }

    @Override
    protected final void resetCipher() {

    }

    @Override
    protected final void closeCipher() {

    }

}
