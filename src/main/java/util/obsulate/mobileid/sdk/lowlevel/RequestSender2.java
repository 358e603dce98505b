/*
 * Sends one client operation to the server and turns the reply into a typed response object.
 * sendRequest retries executeRequest on transport failures. executeRequest encodes the payload
 * into a protocol frame with a session, posts it over HTTP with auth and content headers, and
 * decodes the reply into a MessageResponse; for protocol errors and accepted 401s it builds error
 * JSON instead. parseResponse then updates the cached registration state for the operation and
 * builds the result. All three methods are static synchronized, so concurrent callers run one at a
 * time, retry sleeps included.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public final class RequestSender2
{
  private static final String TAG = "IPMS." + RequestSender2.class.getSimpleName();
  /**
   * Separator placed between the scheme name and the stored key in the Authorization header value.
   */
  private static final byte[] SPACE = " ".getBytes();

  /**
   * Always makes at least one attempt, because the loop tests the counter only at the end. With a
   * retry count of 3 and every try timing out, three attempts are made, each followed by a
   * 2-second sleep, and the last exception is rethrown.
   */
  public static synchronized AuthResponses.BaseResponse sendRequest(ClientFactory factory, RequestMessage request)
    throws ConfigurationException
  {
    Log.d(TAG, "Sending the request begin...");
    int retry = factory.getRetryCount();
    MessageResponse response = null;
    ConfigurationException cfgException = null;
    do {
      try {
        Log.d(TAG, "Sending the request retry:" + retry);
        response = executeRequest(factory, request);
        cfgException = null;
      } catch (ConfigurationException cfgExceptionCurrent) {
        cfgException = cfgExceptionCurrent;
      }

      // Only IO errors and timeouts are retried
      if ((cfgException == null) || (cfgException.getMessage() == null) || (
        (!cfgException.getMessage().equals("HTTP IO Exception!")) && 
        (!cfgException.getMessage().equals("Socket Timeout Exception"))))
        break;
      // Matching uses the exact message text, so any change to the thrown message turns a
      // retryable failure into an immediate one.
      retry--;
      try {
        Thread.sleep(2000L);
      } catch (InterruptedException ie) {
      }
    }while (retry > 0);

    // executeRequest encodes a clone of the payload, so the original must survive across attempts.
    // It is wiped only here, after the retries end, whether they succeeded or not.
    ByteArrays2.wipe(request.getPayload());
    if (cfgException != null) {
      throw cfgException;
    }
    return parseResponse(factory, request, response);
  }

  /**
   * Maps the decoded reply to a response type chosen by the request's operation. On success,
   * register, authenticate and unregister also update the registration state. Returns null when
   * the response is null or the operation has no case.
   */
  private static synchronized AuthResponses.BaseResponse parseResponse(ClientFactory factory, RequestMessage request, MessageResponse response) throws ConfigurationException
  {
    AuthResponses.BaseResponse responseToSend = null;
    Log.d(TAG, "Parsing the response");
    if (response != null) {
      ServiceOperation operation = request.getOperation();
      AuthResponses.ResponseBuilder builder =
        new AuthResponses.ResponseBuilder(response
        .getStatusCode(), response.getStatusDescription(), response
        .getFormatStatusCode(), response
        .getFormatStatusDescription());
      switch (operation)
      {
      case REGISTER:
        // Status 0 means success. Any other code yields an ExtendedResponse with only the status
        // fields.
        if (response.getStatusCode() == 0) {
          SessionCache registration = factory.getRegistrationState();
          byte[] clientId = response.getClientIdBytes();
          byte[] authToken = response.getAuthTokenBytes();
          // The client ID and auth token must both be present and non-empty. The reply is cleared
          // before throwing, as on the normal path.
          if ((clientId == null) || (clientId.length == 0) || (authToken == null) || 
            (authToken.length == 0)) {
            response.clear();
            throw new ConfigurationException("Generic error on server side. One element of response is missing");
          }
          // Session credentials are optional on register; when present, they are stored under the
          // new client ID.
          if (response.getSessionCredentialsBytes() != null) {
            registration.storeSessionKey(clientId, response.getSessionCredentialsBytes());
          }
          registration.updateSession(clientId, authToken);
          // A message delivered with the registration is attached as token info, next to the
          // client ID and the pending flag.
          if (response.getMessage() != null) {
            AuthResponses.TokenInfo tokenI =
              new AuthResponses.TokenInfo(response.getMessage().providerId, response
              .getMessage().messageId, response.getMessage().utcMessageExpireDate, response
              .getMessage().readNotificationRequested, response.buildMessage());

            AuthResponses.ResponseBuilder rest = builder.withPayload(clientId).withToken(tokenI).withFlag(response.isMessagesPending());

            responseToSend = new AuthResponses.ExtendedResponse(rest);
          } else {
            AuthResponses.ResponseBuilder rest = builder.withPayload(clientId).withFlag(response.isMessagesPending());

            responseToSend = new AuthResponses.ExtendedResponse(rest);
          }
        } else {
          responseToSend = new AuthResponses.ExtendedResponse(builder);
        }
        response.clear();
        break;
      case AUTHENTICATE:
        if (response.getStatusCode() == 0) {
          // Authentication succeeds only if session credentials came back. They are stored under
          // the request bytes, the same key executeRequest uses to look up the session and the
          // Authorization key.
          if (response.getSessionCredentialsBytes() == null) {
            response.clear();
            throw new ConfigurationException("Generic error on server side. One element of response is missing");
          }
          SessionCache registration = factory.getRegistrationState();
          registration.storeSessionKey(request.getRequestBytes(), response.getSessionCredentialsBytes());
          response.clear();
        }
        responseToSend = new AuthResponses.BaseResponse(builder);
        break;

      case UNREGISTER:
        if (response.getStatusCode() == 0) {
          SessionCache registration = factory.getRegistrationState();
          registration.discard(request.getRequestBytes());
        }
        responseToSend = new AuthResponses.BaseResponse(builder);
        break;
      case UPDATE_NOTIFICATION_PROFILE:
        responseToSend = new AuthResponses.BaseResponse(builder);
        break;
      case GET_NOTIFICATION_PROFILE:
        if (response.getStatusCode() == 0) {
          AuthResponses.ResponseBuilder listofProfiles = builder.withItems(response.getNotificationProfiles());
          responseToSend = new AuthResponses.ItemsResponse(listofProfiles);
        } else {
          responseToSend = new AuthResponses.ItemsResponse(builder);
        }
        break;
      case GET_MESSAGE:
        if ((response.getStatusCode() == 0) && (response.getMessage() != null)) {
          AuthResponses.TokenInfo tokenI =
            new AuthResponses.TokenInfo(response.getMessage().providerId, response
            .getMessage().messageId, response.getMessage().utcMessageExpireDate, response
            .getMessage().readNotificationRequested, response.buildMessage());

          AuthResponses.ResponseBuilder rest = builder.withFlag(response.isMessagesPending()).withToken(tokenI).withFlag(response.isMessagesPending());

          responseToSend = new AuthResponses.TokenResponse(rest);
        }
        else {
          responseToSend = new AuthResponses.TokenResponse(builder);
        }
        break;
      case NOTIFY_MESSAGE_READ:
        responseToSend = new AuthResponses.BaseResponse(builder);
        break;
      case POST_MESSAGE:
        if ((response.getStatusCode() == 0) && (response.getNextMessage() != null)) {
          AuthResponses.ResponseBuilder rest = builder.withSecondary(
            new AuthResponses.TokenInfo(response.getNextMessage().providerId, response
            .getNextMessage().messageId, response.getNextMessage().utcMessageExpireDate, response
            .getNextMessage().readNotificationRequested, response.buildNextMessage()))
            .withFlag(response.isMessagesPending());
          responseToSend = new AuthResponses.SecondaryTokenResponse(rest);
        } else {
          responseToSend = new AuthResponses.SecondaryTokenResponse(builder);
        }
        break;
      default:
        return responseToSend;
      }
    }
    Log.d(TAG, "Send the response to user");
    return responseToSend;
  }

  /**
   * Performs one HTTP round trip: it encodes a clone of the payload with a session, posts it, and
   * decodes the reply. Returns null only when a JSON syntax error occurs before any HTTP response
   * exists.
   */
  private static synchronized MessageResponse executeRequest(ClientFactory factory, RequestMessage request) throws ConfigurationException
  {
    Wipeable session = null;

    MessageResponse parsedResponse = null;
    String urlRequest = request.getServiceId();

    byte[] decryptedResponse = null;
    // The request bytes serve as the client key into the registration state, both for the session
    // lookup and for the Authorization key.
    byte[] buffer = request.getRequestBytes();
    // Encodes a clone so the caller's payload stays intact for retries. This copy is wiped on
    // every path.
    byte[] secretBuffer = request.getPayload().clone();
    byte[] requestData = null;
    IpmsResponse httpResponse = null;
    try
    {
      BuiltRequest protocolResponse;
      try
      {
        // Register always starts a fresh session. Other operations reuse the cached session and
        // create a new one when none is cached.
        if (request.getOperation() != ServiceOperation.REGISTER)
          session = factory.getRegistrationState().getSession(buffer);
        if (session == null)
        {
          session = FrameCodecFacade.createSession();
        }
        protocolResponse = FrameCodecFacade.buildRequest(session, request.getConfig().getPublicKey(), "application/json", secretBuffer);
      }
      catch (MobileIdException e)
      {
        ByteArrays2.wipe(secretBuffer);
        Log.d(TAG, e.getMessage() != null ? e.getMessage() : "Encountered Dep exception!");
        throw new ConfigurationException("Error in encoding the request!");
      }
      requestData = protocolResponse.getBytes();
      ByteArrays2.wipe(secretBuffer);
      Log.d(TAG, HexUtil.toHex(requestData));

      // From here on, the session is the one returned with the built frame. It decodes the reply
      // and is the one wiped at the end.
      session = protocolResponse.getToken();

      Map headers = request.getHeaders() != null ? request.getHeaders() : new HashMap();

      Log.d(TAG, "Server Version:" + ClientFactory.getProtocolVersion());
      Log.d(TAG, "Request Type:" + request.getOperation().getValue());
      // Authenticate and register send no Authorization header. Other operations send "X-IPMS "
      // followed by the stored key as bytes, when a key exists for this client.
      if ((request.getOperation() != ServiceOperation.AUTHENTICATE) && 
        (request.getOperation() != ServiceOperation.REGISTER) && 
        (factory.getRegistrationState().hasKey(buffer))) {
        headers.put("Authorization", ByteArrays2.concat(new byte[][] { "X-IPMS".getBytes(), SPACE, 
          factory.getRegistrationState().retrieveKey(buffer) }));
      }
      headers.put("Content-Type", "application/vnd.welrotec.ipms.client+json".getBytes());
      // Adds Connection: close only on API levels 14 to 17, which lie strictly between
      // HONEYCOMB_MR2 (13) and JELLY_BEAN_MR2 (18).
      if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
        headers.put("Connection", "close".getBytes());
      }

      HttpConnector connector = new HttpConnector(factory.getSessionStore(), factory.getTrustManager());
      connector.setCipherSuites(factory.getCipherSuites());
      httpResponse = connector.execute(urlRequest, requestData, "POST", headers);
      // The header map may be the request's own, so removing Authorization after the call keeps
      // the stored key out of it.
      if (headers.containsKey("Authorization")) {
        headers.remove("Authorization");
      }
      ByteArrays2.wipe(requestData);
      if (httpResponse == null)
      {
        if (session != null) {
          session.wipe();
        }
        throw new ConfigurationException("Unable to resolve HTTP Response");
      }

      // Only a 200 with a non-empty body is decoded. A 200 with an empty body falls to the else
      // branch and ends in the generic exception.
      if ((httpResponse.getData() != null) && (httpResponse.getData().length > 0) && (httpResponse.getCode() == 200)) {
        Log.d(TAG, HexUtil.toHex(httpResponse.getData()));
        try
        {
          ParsedResponse response = FrameCodecFacade.parseResponse(httpResponse.getData(), session);

          Log.d(TAG, "StatusCode:" + response.getResponse());
          if (response.getResponse() == ErrorCode.NO_ERROR) {
            decryptedResponse = response.getBytes();
          } else {
            String message = "";
            Log.d(TAG, "DEP has an error on parsing");
            // A protocol failure becomes a built reply with status -1 and the protocol code as the
            // format status. For example, code 13 gives formatStatusCode 13 with the invalid
            // session message; unknown codes reuse the server error text.
            switch (response.getResponse().getCode()) {
            case 10:
              message = "Protocol Bad Request";
              break;
            case 11:
              message = "Protocol Unsupported Version";
              break;
            case 12:
              message = "Protocol Invalid public key";
              break;
            case 13:
              message = "Invalid session identifier used by the protocol.";
              break;
            case 14:
              message = "Invalid timestamp used by the protocol.";
              break;
            case 20:
              message = "Protocol Server Error";
              break;
            default:
              message = "Protocol Server Error";
            }

            decryptedResponse = buildErrorJson(-1, "", response.getResponse().getCode(), message);
          }
        }
        catch (MobileIdException ipe)
        {
          throw new ConfigurationException("Response is not in protocol format!");
        }
      } else {
        if (session != null) {
          session.wipe();
        }
        // A 401 whose WWW-Authenticate value equals X-IPMS, ignoring case, becomes a normal reply
        // with status 401 and format code 0, so parseResponse sees a failed status rather than an
        // exception. Any other 401 throws with the HTTP text.
        if (httpResponse.getCode() == 401) {
          String data = httpResponse.getValue("WWW-Authenticate");
          if ((data == null) || (!data.equalsIgnoreCase("X-IPMS"))) {
            throw new ConfigurationException(httpResponse.getText());
          }

          decryptedResponse = buildErrorJson(httpResponse.getCode(), httpResponse.getText(), 0, "Format OK");
        }
        else {
          // Any other status throws with the class tag as the message, and sendRequest does not
          // retry it.
          throw new ConfigurationException(TAG);
        }
      }

      parsedResponse = MessageResponse.fromBytes(decryptedResponse);
      ByteArrays2.wipe(decryptedResponse);
    }
    catch (JsonSyntaxException e)
    {
      Log.d(TAG, "Failed on parsing/forming the request/response");
      if (session != null)
        session.wipe();
      // Without an HTTP response, the exception is not rethrown and null is returned.
      if (httpResponse != null)
        throw new ConfigurationException("Http Error:" + httpResponse.getCode());
    }
    catch (ServiceException h)
    {
      if (session != null)
        session.wipe();
      Log.d(TAG, "Http Connection Exception:" + (h.getMessage() != null ? h.getMessage() : ""));
      // The ServiceException message is passed through unchanged, and sendRequest compares that
      // text against its two retry messages.
      throw new ConfigurationException(h.getMessage());
    }
    finally {
      // Sensitive buffers and the session are always cleared, whatever the outcome
      ByteArrays2.wipe(decryptedResponse);
      ByteArrays2.wipe(secretBuffer);
      ByteArrays2.wipe(requestData);
      if (session != null) {
        session.wipe();
      }
    }
    return parsedResponse;
  }

  /**
   * Builds JSON with statusCode, statusDescription, formatStatusCode and formatStatusDescription,
   * so error paths are decoded by the same MessageResponse.fromBytes call as real replies.
   */
  private static byte[] buildErrorJson(int errorCode, String mErrorDescription, int formatErrorCode, String formatErrorDescription) {
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("statusCode", Integer.valueOf(errorCode));
    jsonObject.addProperty("statusDescription", mErrorDescription);
    jsonObject.addProperty("formatStatusCode", Integer.valueOf(formatErrorCode));
    jsonObject.addProperty("formatStatusDescription", formatErrorDescription);
    return new Gson().toJson(jsonObject).getBytes();
  }
}
