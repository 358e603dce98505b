package util.obsulate.mobileid.sdk.lowlevel;

import java.util.ArrayList;

/**
 * Each call takes a key as its first argument and may throw SessionException.
 */
public interface SessionApi
{
    ResponseInfo sendRequest(byte[] key, String method, String path, ClientParameters parameters)
            throws SessionException;
    ResponseInfo sendCommand(byte[] key, ArrayList params)
            throws SessionException;
    RegistrationResult sendCommandWithKey(byte[] key, byte[] terminalKey, ArrayList params)
            throws SessionException;
    void sendAck(byte[] key) throws  SessionException;
    ResponseInfo receive(byte[] key) throws SessionException;
}
