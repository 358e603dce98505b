/*
 * Holds a session key with version fixed at 1, two further keys stored combined with their IVs,
 * and a 4-byte nonce driven by an atomic counter. storeKeys must run before getFirstKey or
 * getSecondKey, and nextNonce before getNonce returns anything but null.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.util.concurrent.atomic.AtomicLong;

final class SessionKeys implements Wipeable {

    private final AtomicLong counter = new AtomicLong(0);
    /**
     * Kept as the array passed in, not copied.
     */
    private final byte[] key;
    private byte[] nonce;
    private final int version;
    private byte[] encryptedKeyA;
    private byte[] encryptedKeyB;
    private byte[] ivA;
    private byte[] ivB;

    SessionKeys(final byte[] key) {
        this.version = 1;
        this.key = key;
    }

    /**
     * Overwrites the stored encrypted keys and IVs in place with -1 (0xFF) bytes.
     */
    @Override
    public final void wipe() {

        byte[] b0 = this.encryptedKeyA;
        if (b0 != null) {
            for (int i = 0; i < b0.length; ++i) {
                b0[i] = -1;
            }
        }

        b0 = this.encryptedKeyB;
        if (b0 != null) {
            for (int i = 0; i < b0.length; ++i) {
                b0[i] = -1;
            }
        }

        b0 = this.ivA;
        if (b0 != null) {
            for (int i = 0; i < b0.length; ++i) {
                b0[i] = -1;
            }
        }

        b0 = this.ivB;
        if (b0 != null) {
            for (int i = 0; i < b0.length; ++i) {
                b0[i] = -1;
            }
        }
    }

    final void storeKeys(byte[] encryptedKeyA, byte[] encryptedKeyB, byte[] ivA, byte[] ivB) {
        // The IVs are cloned, so later changes to the caller's arrays cannot alter what the
        // getters combine with.
        this.ivA = ivA.clone();
        this.ivB = ivB.clone();

        this.encryptedKeyB = ByteArrays.xor(encryptedKeyB, ivB);
        this.encryptedKeyA = ByteArrays.xor(encryptedKeyA, ivA);
    }

    final byte[] getSecondKey() {
        // Combines the stored value with ivB again, the same pairing storeKeys used.
        return ByteArrays.xor(this.encryptedKeyB, this.ivB);
    }

    final byte[] getFirstKey() {
        return ByteArrays.xor(this.encryptedKeyA, this.ivA);
    }

    final void nextNonce() {

        // First call: counter 0 and nonce null give nonce {0,0,0,0} and counter 1; the next call
        // gives {0,0,0,1}. Only the low 32 bits are used, so 256 becomes {0,0,1,0}.
        long value = this.counter.getAndIncrement();

        // A negative counter value, or a missing nonce, resets the nonce to 0 and the
        // counter to 1.
        if (value < 0 || this.nonce == null) {
            value = 0;
            this.counter.set(1);
        }

        this.nonce = new byte[]{
                (byte) ((value >> 24) & 0xffL),
                (byte) ((value >> 16) & 0xffL),
                (byte) ((value >> 8) & 0xffL),
                (byte) (value & 0xffL)};
    }

    final int getVersion() {
        return this.version;
    }

    final byte[] getKey() {
        return this.key;
    }

    final byte[] getNonce() {
        return this.nonce;
    }
}
