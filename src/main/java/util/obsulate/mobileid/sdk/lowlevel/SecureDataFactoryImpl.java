/*
 * Creates the SDK's secure containers from raw input. The one-argument fromString uses UTF-8,
 * fromByteArray yields a text buffer, and createByteArray yields a SecureByteArrayImpl, with the
 * wipe flag passed on unchanged.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureDataFactory;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureString;

public final class SecureDataFactoryImpl implements SecureDataFactory {
    @Override
    public final SecureString fromString(String data) {
        return fromString(data, "UTF-8");
    }

    @Override
    public final SecureString fromString(String data, String charsetName) {
        return new SecureTextBuffer(data, charsetName);
    }

    @Override
    public final SecureString fromByteArray(byte[] data, boolean wipe) {
        return new SecureTextBuffer(data, wipe);
    }

    @Override
    public final SecureByteArray createByteArray(byte[] data, boolean wipe) {
        return new SecureByteArrayImpl(data, wipe);
    }
}
