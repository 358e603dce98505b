/*
 * Sends an update-notification-profile request for a registered client identifier. send validates
 * the identifier and checks the client factory state. It then wraps the operation in a
 * RequestMessage, and buildProfileRequest writes the JSON payload into it before RequestSender2
 * sends it. When handleUnauthorized returns true for the response, the payload is rebuilt and the
 * request is sent a second and final time.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.util.Log;

import java.util.ArrayList;

public final class NotificationProfileService implements RequestSender
{
    private SdkConfig session;
    private ClientFactory config;

    public NotificationProfileService( SdkConfig session, ClientFactory config)
    {
        this.session = session;
        this.config = config;
    }

    private void buildProfileRequest( byte[] identifier, RequestMessage request,
                                      ArrayList<String> notificationProfiles)
            throws ConfigurationException
    {
        ServiceRequest serviceRequest = new ServiceRequest(ClientFactory.getProtocolVersion(),
                ServiceOperation.UPDATE_NOTIFICATION_PROFILE.getValue(), "TOKEN",
                this.session.getSignatureKey(), request.refreshTimestamp());

        // The encrypted identifier becomes the authToken, and a null or empty result makes
        // setClientCredentials throw ConfigurationException.
        byte[] signature = this.config.getRegistrationState().encrypt(identifier);

        serviceRequest.setClientCredentials(identifier, signature);
        serviceRequest.setNotificationProfiles(notificationProfiles);

        byte[] payload = serviceRequest.toJsonBytes();

        request.setPayload(payload);
    }

    @Override
    public final AuthResponses.BaseResponse send( byte[] identifier,
                                                  ArrayList<String> notificationProfiles)
            throws ConfigurationException
    {
        Log.d("IPMSNotificationProfile", "User is sending an Update Notification Profile request");

        // Only the identifier is checked here, and a null profile list goes out as an empty JSON
        // array.
        if ((identifier == null) || (identifier.length == 0))
        {
            throw new IllegalArgumentException(
                    "Either one of your parameters are null or empty.");
        }
        this.config.ensureNotDestroyed();
        this.config.checkRegistered(identifier);

        RequestMessage request = new RequestMessage(ServiceOperation.UPDATE_NOTIFICATION_PROFILE,
                this.session, identifier);

        buildProfileRequest(identifier, request, notificationProfiles);

        AuthResponses.BaseResponse response = RequestSender2.sendRequest(this.config, request);
        if (this.config.handleUnauthorized(response, identifier))
        {
            // Rebuilding calls refreshTimestamp and encrypt again, so the retry does not reuse the
            // first payload.
            buildProfileRequest(identifier, request, notificationProfiles);

            response = RequestSender2.sendRequest(this.config, request);
        }
        return response;
    }
}
