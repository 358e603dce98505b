/*
 * A byte array paired with a label, neither of which can change once built. Instances come only
 * from Builder.build(), since the constructor is private. The array is kept by reference, not
 * copied.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class SecureBlob {

    public static final class Builder {

        private final byte[] bytes;

        private final String label;

        public Builder(byte[] _bytes, String _label) {
            bytes = _bytes;
            label = _label;
        }

        public final SecureBlob build() {
            return new SecureBlob(this);
        }
    }

    private SecureBlob(Builder _builder) {
        bytes = _builder.bytes;
        label = _builder.label;
    }

    public final byte[] bytes;

    public final String label;
}
