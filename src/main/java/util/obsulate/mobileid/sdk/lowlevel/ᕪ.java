package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Source bytes that PassphraseManager reads by reflection to mask each new random passphrase.
 */
public final class ᕪ {
    // placeholder bytes
    public static final byte[] ˊ = new byte[32];
}
