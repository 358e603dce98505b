/*
 * Builds a device fingerprint once, in the constructor, by feeding a DeviceInfoBuffer the pieces
 * of device data that the given ProtectionSet switches on, then keeps the resulting bytes.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.Arrays;

public final class DeviceFingerprint {
    private final ProtectionSet options;
    private final LowLevelServiceImpl context;
    private byte[] fingerprint = null;

    public DeviceFingerprint(ProtectionSet lProtectionSet, LowLevelServiceImpl stateContext) throws IOException {
        this.options = lProtectionSet;
        this.context = stateContext;
        if (this.fingerprint == null) {
            DeviceInfoBuffer deviceInfo = new DeviceInfoBuffer(this.context);
            // The subscriber id is added only when SERVICE is set and READ_PHONE_STATE is granted
            // (0 is PERMISSION_GRANTED); without the permission it is left out with no error.
            if (this.options.hasFlag(ProtectionSet.ProtectionType.SERVICE) && ContextCompat.checkSelfPermission(this.context.getConfiguration().getAndroidApplicationContext(), "android.permission.READ_PHONE_STATE") == 0) {
                deviceInfo.addSubscriberId();
            }
            if (this.options.hasFlag(ProtectionSet.ProtectionType.SOFT)) {
                deviceInfo.addAndroidId();
            }
            byte[] seed = this.options.getSeed();
            // Seed bytes become part of the fingerprint only when the ProtectionSet returns a
            // non-null seed.
            if (seed != null) {
                deviceInfo.addSecureData(this.context.getSecureDataFactory().createByteArray(seed, true));
            }
            this.fingerprint = deviceInfo.toByteArray();
        }
    }

    /**
     * Returns a copy so that callers cannot change the stored fingerprint.
     */
    public final byte[] getFingerprint() {
        return Arrays.copyOf(this.fingerprint, this.fingerprint.length);
    }
}
