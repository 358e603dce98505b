package util.obsulate.mobileid.sdk.lowlevel;

/**
 * This is responsible for handling authentication of user to IPMS platform.
 */
public interface Authenticator {

    /**
     * Requests authentication to IPMS.
     * @param token Activation token of your mobile application
     *             that was given to you by IPMS after your successful registration.
     * @return {@link AuthResponses.BaseResponse}.
     * @throws ConfigurationException may arise if
     *             client has not yet been registered.
     */
    public AuthResponses.BaseResponse authenticate(byte[] token)
            throws ConfigurationException;
}
