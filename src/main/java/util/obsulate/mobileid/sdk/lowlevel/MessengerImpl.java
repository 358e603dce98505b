package util.obsulate.mobileid.sdk.lowlevel;

import android.util.Log;

/**
 * This is responsible for handling basic IPMS interaction with the IPMS
 * platform.<br><br>
 *
 * <i>Only POST/PULL operations are provided here.</i>
 *
 */
public final class MessengerImpl implements IpmsMessenger{

    private ClientFactory factory;
    private SdkConfig config;


    /**
     * Constructs a {@link MessengerImpl} object.
     *
     * @param config The SDK configuration for this SDK session.
     * @param factory Http client that handles communication through the server.
     */
    public MessengerImpl(SdkConfig config,
            ClientFactory factory) {


        /* Initialize the object. */
        this.config = config;

        this.factory = factory;

    }

    /*
     * Prepares the request for pull only.
     */
    private void preparePull(byte[] activationToken,
            RequestMessage requestMessage, int messageIdleDelay)
                    throws ConfigurationException {

        // Create the request payload
        ServiceRequest serviceRequest = new ServiceRequest(
                ClientFactory.getProtocolVersion(),
                ServiceOperation.GET_MESSAGE.getValue(),
                "TOKEN", this.config.getSignatureKey(),
                requestMessage.refreshTimestamp());
        // The idle delay is passed on unchecked, so any int, including zero or a negative value,
        // reaches the request.
        serviceRequest.setResponseDelaySeconds(messageIdleDelay);

        // Credentials are encrypted anew on each prepare, using the registration state current at
        // that moment.
        serviceRequest.setClientCredentials(activationToken,
                factory.getRegistrationState().encrypt(activationToken));

        // Serialise the request into the message payload
        byte[] payload = serviceRequest.toJsonBytes();
        requestMessage.setPayload(payload);
    }

    /*
     * Prepares the request for POST only.
     */
    private void preparePost(final byte[] activationToken,
            RequestMessage requestMessage, final String handleProvider,
            final String handle, final SecureBlob decPayload)
                    throws ConfigurationException {

        // Create the request payload
        ServiceRequest serviceRequest = new ServiceRequest(
                ClientFactory.getProtocolVersion(),
                ServiceOperation.POST_MESSAGE.getValue(),
                "TOKEN", this.config.getSignatureKey(),
                requestMessage.refreshTimestamp());

        serviceRequest.setClientCredentials(activationToken,
                factory.getRegistrationState().encrypt(activationToken));

        // Label and bytes come from the blob, which postMessage has already checked to be
        // non-empty.
        serviceRequest.setContent(handleProvider, handle, decPayload.bytes, decPayload.label);

        byte[] buffer = serviceRequest.toJsonBytes();

        /* Serialize the object. */
        requestMessage.setPayload(buffer);
    }

    @Override
    public AuthResponses.TokenResponse pullMessage(final byte[] activationToken,
                                        final int messageIdleDelay)
                    throws ConfigurationException {

        Log.d("IPMSDispatcher","User is sending a pull request");

        //validate preconditions.
        final boolean isNullOrEmpty = activationToken == null
                || activationToken.length == 0;

        // Only the token is validated here; messageIdleDelay is not checked.
        if (isNullOrEmpty) {
            throw new IllegalArgumentException(
                    "Either one of your parameters are null or empty.");
        }

        /* Ensures that the factory hasn't been destroyed. */
        factory.ensureNotDestroyed();

        /* We need to make sure we're already registered. */
        if (!factory.getRegistrationState().verify(activationToken)) {
            // The token must verify against the registration state before any request is built.
            throw new ConfigurationException("Client has not yet been registered!");
        }

        /* Create our message object. */
        RequestMessage requestMessage = new RequestMessage(
                ServiceOperation.GET_MESSAGE, this.config, activationToken);

        preparePull(activationToken, requestMessage, messageIdleDelay);

        // The cast assumes sendRequest yields a TokenResponse for GET_MESSAGE. Any other type
        // throws ClassCastException.
        AuthResponses.TokenResponse response = (AuthResponses.TokenResponse) RequestSender2
                    .sendRequest(factory, requestMessage);

        /* Retries once if the response is Unauthorized */
        if (factory.handleUnauthorized(response,
                activationToken)) {

            // The same RequestMessage is rebuilt in place, with a new timestamp and new payload
            // replacing the first attempt's. There is at most one retry.
            preparePull(activationToken, requestMessage, messageIdleDelay);
            response = (AuthResponses.TokenResponse) RequestSender2
                        .sendRequest(factory, requestMessage);
        }
        // The response is returned whatever its status after the single retry.
        return response;

    }

    @Override
    public AuthResponses.SecondaryTokenResponse postMessage(final byte[] activationToken,
            final SecureBlob payloadSecretBox, final String handle, final String handleProvider)
            throws ConfigurationException {

        Log.d("IPMSDispatcher","User is posting a message request");

        //validate preconditions.
        final boolean isNullOrEmpty = payloadSecretBox == null
                || payloadSecretBox.bytes == null || payloadSecretBox.bytes.length == 0
                || payloadSecretBox.label == null || payloadSecretBox.label.length() == 0
                || activationToken == null
                || activationToken.length == 0;

        // Blob bytes, blob label and token must all be present and non-empty.
        if (isNullOrEmpty) {
            throw new IllegalArgumentException(
                    "Either one of your parameters are null or empty.");
        }

        // At least one of handle and handleProvider must be non-empty. Either one alone may be
        // null.
        if ((handle == null || handle.length() == 0)
                && (handleProvider == null || handleProvider.length() == 0)) {
            throw new IllegalArgumentException("Your messageId and provider cannot be both empty. Either one should not be null or empty.");
        }
        /* Ensures that the factory hasn't been destroyed. */
        factory.ensureNotDestroyed();

        /* We need to make sure we're already registered. */
        if (!factory.getRegistrationState().verify(activationToken)) {
            // Same registration check as pullMessage; it happens before any request is built.
            throw new ConfigurationException("Client has not yet been registered!");
        }

        /* Create our message object. */
        RequestMessage requestMessage = new RequestMessage(
                ServiceOperation.POST_MESSAGE, this.config, activationToken);

        // preparePost takes provider before handle, the reverse of this method's parameter order.
        preparePost(activationToken, requestMessage,
                handleProvider, handle, payloadSecretBox);

        AuthResponses.SecondaryTokenResponse response = (AuthResponses.SecondaryTokenResponse) RequestSender2
                    .sendRequest(factory, requestMessage);

        /* Retries once if the response is Unauthorized */
        if (factory.handleUnauthorized(response,
                activationToken)) {

            preparePost(activationToken,
                    requestMessage, handleProvider, handle, payloadSecretBox);
            // The second response is returned as is, with no further retry.
            response = (AuthResponses.SecondaryTokenResponse) RequestSender2.sendRequest(factory, requestMessage);
        }
        return response;

    }

}
