package util.obsulate.mobileid.sdk.lowlevel;

import android.util.Log;

/**
 * This is responsible for handling authentication of user to IPMS platform.
 */

public final class AuthenticatorImpl implements Authenticator {
    private ClientFactory factory;
    private SdkConfig config;

    /**
     * Constructs a {@link AuthenticatorImpl} object that receives arguments
     * for {@link SdkConfig} that holds the configuration data for building
     * requests and {@link ClientFactory} that handles communication
     * with the server.
     *
     * @param config The Configuration instance for this session.
     * @param factory Http client that handles communication through the server.
     */
    public AuthenticatorImpl(SdkConfig config, ClientFactory factory) {
        /* Initialize the object. */
        this.config = config;
        this.factory = factory;

    }

    @Override
    public AuthResponses.BaseResponse authenticate(
            byte[] activationToken)
            throws ConfigurationException {
        Log.d("IPMSAuthenticate", "Authenticating");
        RequestMessage requestMessage = new RequestMessage(
                ServiceOperation.AUTHENTICATE, this.config, activationToken);
        // The timestamp is refreshed here, so the request carries the time at which this call
        // built it.
        ServiceRequest serviceRequest = new ServiceRequest(
                ClientFactory.getProtocolVersion(),
                ServiceOperation.AUTHENTICATE.getValue(), "TOKEN",
                this.config.getSignatureKey(), requestMessage.refreshTimestamp());

        // The credentials hold the token twice: once in the clear and once encrypted by the
        // current registration state.
        serviceRequest.setClientCredentials(activationToken,
                factory.getRegistrationState().encrypt(activationToken));

        // Serialized only after the credentials are set, so that they are part of the payload.
        requestMessage.setPayload(serviceRequest.toJsonBytes());

        // Unlike MessengerImpl, this path has no registration check and no retry on an
        // unauthorized response.
        return RequestSender2.sendRequest(factory, requestMessage);
    }

}
