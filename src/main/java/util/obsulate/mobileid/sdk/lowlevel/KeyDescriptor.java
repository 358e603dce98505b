/*
 * Immutable record of one key: its index, usage, credential id and crypto engine type. The
 * constructor sets all four, and final getters read them. Gson maps these fields to the short JSON
 * keys "ki", "ku", "cid" and "cet".
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;
import com.google.gson.annotations.SerializedName;

public class KeyDescriptor {
    /**
     * The JSON name must stay "ki" so that stored descriptors still read back into this field.
     */
    @SerializedName("ki")
    private int keyIndex;

    @SerializedName("ku")
    private KeyUsage keyUsage;

    @SerializedName("cid")
    private String credentialId;

    @SerializedName("cet")
    private CryptoEngineType cryptoEngineType;

    public KeyDescriptor(
        int keyIndex,
        KeyUsage keyUsage,
        String credentialId,
        CryptoEngineType cryptoEngineType)
    {
        this.keyIndex = keyIndex;
        this.keyUsage = keyUsage;
        this.credentialId = credentialId;
        this.cryptoEngineType = cryptoEngineType;
    }

    public final int getKeyIndex() {
        return keyIndex;
    }

    public final KeyUsage getKeyUsage() {
        return keyUsage;
    }

    public final String getCredentialId() {
        return credentialId;
    }

    public final CryptoEngineType getCryptoEngineType() {
        return cryptoEngineType;
    }
}
