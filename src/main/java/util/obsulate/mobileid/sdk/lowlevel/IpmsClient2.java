/*
 * Adapts a lower-level protocol client to the SessionApi calls and also serves as the provider of
 * key, secret and user-key bytes that the protocol configuration can call back into. initialize
 * must run first: it builds the configuration from the server configuration and SDK settings,
 * registers this object as a callback and creates protocolClient, which every other protocol
 * method dereferences. Messages whose token carries signature bytes are parked in a
 * PendingMessageQueue by storeMessage; receive drains that queue before it pulls from the server.
 * Payloads travel as UTF-8 JSON converted to and from OperationRequest with Gson, and checked
 * failures are rethrown as SdkException4.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;

import com.welrotec.mobileid.sdk.lowlevel.configuration.ServerConfiguration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class IpmsClient2 implements KeyBytesProvider, SecretBytesProvider, BytesProvider, SessionApi {
    /**
     * Assigned only at the end of a successful initialize; null before that.
     */
    private IpmsClient protocolClient;
    private ServerConfiguration config;
    private SdkSettings settings;
    /**
     * Queue of messages saved from registration and push responses, read back one per receive
     * call.
     */
    private PendingMessageQueue storage;

    public final void initialize(Context context, ServerConfiguration configuration, SdkSettings sdkSettings) throws SdkException4 {
        this.config = configuration;
        this.settings = sdkSettings;
        SdkConfig ipmsConfig;
        FactoryManager.getInstance().getLogFactory();
        LowLevelServiceImpl service = MobileIdContextHolder.getInstance().getContext();
        this.storage = new PendingMessageQueue(service);
        SdkConfig.Builder configBuilder = IpmsFactory.getInstance().createConfiguration(context, configuration.getUrl().toString(), this.config.getPublicKey(), this.config.getApplicationId(), configuration.getDomain());
        configBuilder.setProtocolHandler(this);
        // setLogger gets this object only when getKeyBytes would return non-null, and
        // setFeatureFlags only when getSecretBytes would.
        if (sdkSettings.getDeviceFingerprintKeyBytes() != null) {
            configBuilder.setLogger(this);
        }
        if (sdkSettings.getSecureSeed() != null) {
            configBuilder.setFeatureFlags(this);
        }
        // Each optional setting overrides the builder only when present; null lists and a null
        // user id leave the builder's defaults in place.
        List<String> whiteListCipherSuites = sdkSettings.getWhiteListCipherSuites();
        if (whiteListCipherSuites != null) {
            configBuilder.setCipherSuites(whiteListCipherSuites);
        }
        List<String> blackListHeaders = sdkSettings.getBlackListHeaders();
        if (blackListHeaders != null) {
            configBuilder.setAllowedHeaders(blackListHeaders);
        }
        String loggedInUserId = sdkSettings.getLoggedInUserId();
        if (loggedInUserId != null) {
            configBuilder.setClientName(loggedInUserId);
        }
        // A zero or negative retry count keeps the builder default, while the timeout check only
        // skips zero, so a negative timeout is passed on.
        int retryCount = sdkSettings.getRetryCount();
        if (retryCount > 0) {
            configBuilder.setRetryCount(retryCount);
        }
        int timeoutSeconds = sdkSettings.getTimeoutSeconds();
        if (timeoutSeconds != 0) {
            configBuilder.setTimeout(timeoutSeconds);
        }
        // Options are collected in a fixed order, e.g. with only hostname mismatch and self-signed
        // certificates allowed the array becomes {HOSTNAME_MISMATCH, SELF_SIGNED_CERTIFICATES}.
        List<ConnectionOptions.ConnectionOption> connectionOptionsList = new ArrayList<>();
        if (sdkSettings.isAllowHostNameMismatch()) {
            connectionOptionsList.add(ConnectionOptions.ConnectionOption.HOSTNAME_MISMATCH);
        }
        if (sdkSettings.isAllowInsecureConnections()) {
            connectionOptionsList.add(ConnectionOptions.ConnectionOption.INSECURE_CONNECTIONS);
        }
        if (sdkSettings.isAllowSelfSignedCertificates()) {
            connectionOptionsList.add(ConnectionOptions.ConnectionOption.SELF_SIGNED_CERTIFICATES);
        }
        ConnectionOptions.ConnectionOption[] connectionOptions = new ConnectionOptions.ConnectionOption[connectionOptionsList.size()];
        // the array is handed over first and filled afterwards
        ConnectionOptions opts = new ConnectionOptions(connectionOptions, (byte) 0);
        for (int i = 0; i < connectionOptionsList.size(); i++) {
            connectionOptions[i] = connectionOptionsList.get(i);
        }
        // The trust manager is created from the non-trusted-server flag and the pinned server and
        // client public keys in the same call.
        configBuilder.setSecurityConfig(opts, CertPinningTrustManager.createAndInstall(sdkSettings.isAllowNonTrustedServers(), sdkSettings.getPinnedServerPublicKey(), sdkSettings.getPinnedClientPublicKey()));
        try {
            // A builder failure becomes SdkException4 and protocolClient is left as it was.
            ipmsConfig = configBuilder.build();
        } catch (ConfigurationException e) {
            throw new SdkException4("IPMS: initialize build failed.", e);
        }
        this.protocolClient = IpmsFactory.createClient(ipmsConfig);
    }

    @Override
    public final RegistrationResult sendCommandWithKey(byte[] credential, byte[] code, ArrayList fingerprint) throws SdkException4 {
        try {
            AuthResponses.ExtendedResponse response = this.protocolClient.getResponseHandler().processRequest(RegistrationTypes.RegistrationType.REG_CODE, credential, code, fingerprint);
            // storeMessage ignores a null token and a token without signature bytes.
            storeMessage(response.token);
            return new RegistrationResult(response);
        } catch (IllegalArgumentException e) {
            throw new SdkException4("IPMS: registerIpmsCode failed.", e);
        } catch (ConfigurationException e) {
            throw new SdkException4("IPMS: registerIpmsCode failed.", e);
        }
    }

    @Override
    public final ResponseInfo sendCommand(byte[] ipmsFingerprint, ArrayList profileItems) throws SdkException4 {
        AuthResponses.BaseResponse response;
        try {
            response = this.protocolClient.getRequestSender().send(ipmsFingerprint, profileItems);
        } catch (ConfigurationException e) {
            throw new SdkException4("IPMS: updateProfile failed.", e);
        }
        return new ResponseInfo(response, false);
    }

    @Override
    public final void sendAck(byte[] credentialRaw) throws SdkException4 {
        try {
            this.protocolClient.getResponseHandler().handleResponse(credentialRaw);
        } catch (ConfigurationException e) {
            throw new SdkException4("IPMS: reset registration failed.", e);
        }
    }

    @Override
    public final ResponseInfo receive(byte[] ipmsFingerprint) throws SdkException4 {
        ResponseInfo clientParameters = loadStoredResponse();
        if (clientParameters == null) {
            AuthResponses.TokenResponse pullResp;
            try {
                pullResp = this.protocolClient.getMessenger().pullMessage(ipmsFingerprint, this.config.getResponseDelay());
                // A pull without a token still yields a result carrying the enabled flag, with
                // null parameters, name and identifier.
                if (pullResp.token == null) {
                    return new ResponseInfo(pullResp, pullResp.enabled, null, null, null);
                }
            } catch (ConfigurationException e) {
                throw new SdkException4("IPMS: pullMessage failed.", e);
            }
            AuthResponses.TokenInfo pullInfo = pullResp.token;
            // The token's signature bytes hold the JSON payload; a token without them makes
            // parsePayload throw SdkException4.
            ClientParameters parameters = parsePayload(pullInfo);
            clientParameters = new ResponseInfo(pullResp, pullResp.enabled, parameters, pullInfo.name, pullInfo.identifier);
        }
        return clientParameters;
    }

    @Override
    public final ResponseInfo sendRequest(byte[] ipmsFingerprint, String str, String id, ClientParameters parameters) throws SdkException4 {
        OperationRequest command = (OperationRequest) parameters;
        String commandAsString = new Gson().toJson(command);
        SecureBlob secureBlob;
        try {
            secureBlob = new SecureBlob.Builder(commandAsString.getBytes("UTF-8"), "text/plain").build();
        } catch (UnsupportedEncodingException e2) {
            throw new SdkException4("IPMS: pushMessage failed", e2);
        }
        AuthResponses.SecondaryTokenResponse pushResp;
        try {
            pushResp = this.protocolClient.getMessenger().postMessage(ipmsFingerprint, secureBlob, id, str);
        } catch (ConfigurationException e) {
            throw new SdkException4("IPMS: pushMessage failed", e);
        }
        // A returned secondary token is queued so the next receive returns it before pulling.
        if (pushResp.secondaryToken != null) {
            storeMessage(pushResp.secondaryToken);
        }
        return new ResponseInfo(pushResp, pushResp.enabled);
    }

    @Override
    public final byte[] getBytes() {
        try {
            return this.settings.getUserKey();
        } catch (SecureStorageException error) {
            return null;
        } catch (UserVerificationException user_ver_error) {
            return null;
        }
    }

    @Override
    public final byte[] getKeyBytes() {
        return this.settings.getDeviceFingerprintKeyBytes();
    }

    @Override
    public final byte[] getSecretBytes() {
        return this.settings.getSecureSeed();
    }

    /**
     * Null info gives null parameters; any failure, including a null signature or malformed JSON,
     * becomes SdkException4 because every Exception is caught.
     */
    private static ClientParameters parsePayload(AuthResponses.TokenInfo pullInfo) throws SdkException4 {
        ClientParameters command = null;
        if (pullInfo != null) {
            try {
                String resp = new String(pullInfo.signature.bytes, "UTF-8");
                command = new Gson().fromJson(resp, OperationRequest.class);
            } catch (Exception error) {
                throw new SdkException4("IPMS: Parsing JSON data failed.", error);
            }
        }
        return command;
    }

    /**
     * Takes at most one message per call and returns null when the queue is empty; the stored
     * extra text is parsed as JSON, the response is built from zero codes and empty strings with
     * enabled false, and the message key and value become the name and identifier.
     */
    private ResponseInfo loadStoredResponse() throws SdkException4 {
        IpmsMessage next;
        try {
            next = storage.dequeue();
        } catch (SecureStorageException error) {
            throw new SdkException4("IPMS: Cannot access secure storage.", error);
        } catch (UserVerificationException error) {
            throw new SdkException4("IPMS: UTF-8 incompatible coding in IPMS response.", error);
        }
        if (next == null) {
            return null;
        }
        try {
            String resp = next.getExtra();
            ClientParameters command = new Gson().fromJson(resp, OperationRequest.class);
            AuthResponses.ResponseBuilder builder = new AuthResponses.ResponseBuilder(0, "", 0, "");
            return new ResponseInfo(new AuthResponses.TokenResponse(builder), false, command, next.getKey(), next.getValue());
        } catch (JsonSyntaxException error) {
            throw new SdkException4("IPMS: Parsing JSON data failed.", error);
        }
    }

    /**
     * Stores name, identifier and the signature bytes decoded as UTF-8 text, which
     * loadStoredResponse later parses as JSON.
     */
    private void storeMessage(AuthResponses.TokenInfo pullInfo) throws SdkException4 {
        if (pullInfo != null) {
            if ((pullInfo.signature != null) && (pullInfo.signature.bytes != null)) {
                try {
                    IpmsMessage next = new IpmsMessage(pullInfo.name, pullInfo.identifier, new String(pullInfo.signature.bytes, "UTF-8"));
                    storage.enqueue(next);
                } catch (UnsupportedEncodingException error) {
                    throw new SdkException4("IPMS: UTF-8 incompatible coding in IPMS response.", error);
                } catch (SecureStorageException error) {
                    throw new SdkException4("IPMS: Cannot access secure storage.", error);
                } catch (UserVerificationException error) {
                    throw new SdkException4("IPMS: UTF-8 incompatible coding in IPMS response.", error);
                }
            }
        }
    }
}
