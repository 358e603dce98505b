package util.obsulate.mobileid.sdk.lowlevel;

/**
 * This is responsible for handling basic IPMS interaction with the IPMS
 * platform.<br><br>
 *
 * <i>Only POST/PULL operations are provided here.</i>
 *
 */
public interface IpmsMessenger {

    /**
     * Sends a message request using the activation token of a registered
     * mobile application.
     *
     * @param activationToken Activation token of your mobile application that was given to you by IPMS after your successful registration.
     * @param decPledgeData A SecureBlob containing the decrypted pledge data as
     * bytes and a label describing the type of the content inside the byte array.
     * @param handle Handle fo the service to push the request
     * @param handleProvider Provider of the user we want to push
     * @return {@link AuthResponses.SecondaryTokenResponse} response
     * for message request.
     *
     * @throws ConfigurationException may arise when the client has not yet
     *             been registered.
     */
    public abstract AuthResponses.SecondaryTokenResponse postMessage(
            final byte[] activationToken, final SecureBlob decPledgeData,
            final String handle, final String handleProvider)
            throws ConfigurationException;

    /**
     * Pulls pending push request at the IPMS platform.
     *
     * @param activationToken Activation token of your mobile application that was given to you by IPMS after your successful registration.
     * @param messageIdleDelay the idle delay sent with the request.
     * @return {@link AuthResponses.TokenResponse}.
     * @throws ConfigurationException may arise when client has not yet been
     *             registered
     */
    public abstract AuthResponses.TokenResponse pullMessage(final byte[] activationToken,
                                              final int messageIdleDelay) throws ConfigurationException;
}
