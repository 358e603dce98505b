package util.obsulate.mobileid.sdk.lowlevel;

import java.util.ArrayList;

/**
 * Each call takes a key as its first argument and may throw SdkException4.
 */
public interface SessionApi
{
    ResponseInfo sendRequest(byte[] key, String method, String path, ClientParameters parameters)
            throws SdkException4;
    ResponseInfo sendCommand(byte[] key, ArrayList params)
            throws SdkException4;
    RegistrationResult sendCommandWithKey(byte[] key, byte[] terminalKey, ArrayList params)
            throws SdkException4;
    void sendAck(byte[] key) throws  SdkException4;
    ResponseInfo receive(byte[] key) throws SdkException4;
}
