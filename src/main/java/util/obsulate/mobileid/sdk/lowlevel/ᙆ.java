package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Source bytes that PassphraseManager reads by reflection to derive the key of the passphrase storage.
 */
public final class ᙆ {
    // placeholder bytes
    public static final byte[] ˊ = new byte[32];
}
