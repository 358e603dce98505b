/*
 * Contract for a key handle: createKey and getKey build an OperationRequest for a realm and may
 * throw storage or SDK exceptions, and the getters expose the four attributes a KeyDescriptor
 * holds.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;

public interface KeyHandle {
    void setKeyListener(ClientParameters clientParameters);

    OperationRequest createKey(String realm, int keyIndex, int keySize) throws SecureStorageException, SdkException, SdkException3;

    OperationRequest getKey(String realm) throws SecureStorageException, SdkException, SdkException3;

    void reset();

    int getKeyIndex();

    KeyUsage getKeyUsage();

    String getCredentialId();

    CryptoEngineType getCryptoEngineType();
}
