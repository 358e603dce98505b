/*
 * Builds and sends registration requests and feeds registration responses back into the client's
 * registration state. processRequest validates its inputs and builds a REGISTER service request
 * carrying the configured signature key and a refreshed timestamp. It places the registration data
 * according to the registration type, serializes the request to JSON as the message payload and
 * sends it through RequestSender2. handleResponse passes a non-empty message to the registration
 * state's discard after checking that the client and its state exist.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.util.Log;

import java.util.ArrayList;

/**
 * The register manager implementation.
 */

public final class RegisterManagerImpl implements ResponseHandler {

  private SdkConfig config;
  private ClientFactory ipms;

  public RegisterManagerImpl(SdkConfig config, ClientFactory ipms) {

    this.config = config;
    this.ipms = ipms;
  }

  @Override
  public AuthResponses.ExtendedResponse processRequest(RegistrationTypes.RegistrationType type, byte[] msg, byte[] info,
                                         ArrayList key) throws ConfigurationException {

    Log.d("IPMSRegisterImp", "User is trying to register");
    // msg and info must both be non-empty, while key is not checked here and is only passed on to
    // the user details.
    if (type == null || msg == null || msg.length == 0 || info == null || info.length == 0) {
      throw new IllegalArgumentException("Either one of your parameters are null or empty.");
    }

    ipms.ensureNotDestroyed();
    final RequestMessage requestMessage = new RequestMessage(ServiceOperation.REGISTER, config);

    ServiceRequest request =
            new ServiceRequest(ClientFactory.getProtocolVersion(), ServiceOperation.REGISTER.getValue(),
                    type.getValue(), config.getSignatureKey(), requestMessage.refreshTimestamp());

    request.setApplicationId(config.getAppId());

    // For OTP, info fills the first security slot and for REG_CODE the second; msg fills the third
    // in both cases.
    if (type.equals(RegistrationTypes.RegistrationType.OTP)) {

      request.setSecurityValues(info, null, msg);
    }
    if (type.equals(RegistrationTypes.RegistrationType.REG_CODE)) {

      request.setSecurityValues(null, info, msg);
    }

    request.setUserDetails("android", config.getClientName(), key);

    byte[] data = request.toJsonBytes();
    requestMessage.setPayload(data);
    return (AuthResponses.ExtendedResponse) RequestSender2.sendRequest(ipms, requestMessage);
  }

  @Override
  public void handleResponse(byte[] msg) throws ConfigurationException {

    if (msg == null || msg.length == 0) {
      throw new IllegalArgumentException("Either one of your parameters are null or empty.");
    }

    if (ipms == null) {
      throw new ConfigurationException("IPMS internal object is null");

    }
    if (ipms.getRegistrationState() == null) {
      throw new ConfigurationException("IPMS internal object is null");
    }

    ipms.ensureNotDestroyed();
    ipms.getRegistrationState().discard(msg);
  }

}
