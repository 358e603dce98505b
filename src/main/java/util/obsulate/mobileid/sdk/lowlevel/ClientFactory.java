/*
 * Holds one configuration's connection settings. At construction it takes the security options,
 * trust manager and allowed header list from the config, and builds a SessionCache; a
 * FrameException from that cache is rethrown as a ConfigurationException with the same message.
 * The three service objects are created on first request by synchronized getters and then cached,
 * each receiving the config and this factory. The factory also answers 401 responses by
 * authenticating with the client key, and checks registration through the SessionCache.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public final class ClientFactory {

    /**
     * The 31 default header names, copied into allowedHeaders when the config supplies none.
     */
    private static final List<String> DEFAULT_ALLOWED_HEADERS = Arrays.asList(
            "Accept", "Accept-Language", "Cache-Control", "Date", "If-Match", "If-Unmodified-Since", "Range", "Via",
            "Accept-Charset", "Accept-Ranges", "Connection", "Expect", "If-Modified-Since", "Max-Forwards", "Referer", "Warning",
            "Accept-Datetime", "Age", "Content-Length", "From", "If-None-Match", "Origin", "TE",
            "Accept-Encoding", "Allow", "Content-Type", "Host", "If-Range", "Pragma", "Upgrade",
            "Authorization");

    private ResponseHandler httpClient;
    private IpmsMessenger responseHandler;
    private RequestSender requestSender;

    private Authenticator authenticator;
    private ArrayList<String> allowedHeaders;
    private ConnectionOptions sessionStore = new ConnectionOptions();
    private SdkConfig config;
    private X509TrustManager trustManager;
    private SessionCache registrationState;
    private boolean destroyed = false;

    public ClientFactory(SdkConfig config) throws ConfigurationException {
        this.config = config;
        // A null security config falls back to fresh default ConnectionOptions.
        ConnectionOptions store = config.getSecurityConfig();
        if (store != null) {
            this.sessionStore = store;
        } else {
            sessionStore = new ConnectionOptions();
        }
        trustManager = config.getTrustManager();
        try {
            registrationState = new SessionCache(this.config);
        } catch (FrameException e) {
            throw new ConfigurationException(e.getMessage());
        }
        initAllowedHeaders(config);
    }

    /**
     * A non-empty configured list replaces the defaults but always gets Authorization added first.
     * A null or empty list uses all the defaults. Example: a config list holding X-Trace gives
     * Authorization, X-Trace. A configured Authorization entry ends up twice, since duplicates are
     * not removed.
     */
    private void initAllowedHeaders(SdkConfig config) {
        allowedHeaders = new ArrayList<String>();
        if (config.getAllowedHeaders() != null
                && config.getAllowedHeaders().size() > 0) {
            allowedHeaders.add("Authorization");
            for (String s : config.getAllowedHeaders()) {
                allowedHeaders.add(s);
            }
        } else {
            for (String s : DEFAULT_ALLOWED_HEADERS) {
                allowedHeaders.add(s);
            }
        }
    }

    /**
     * Synchronized lazy creation builds each service once per factory, even when several threads
     * ask at the same time.
     */
    public synchronized ResponseHandler getHttpClient() {
        if (httpClient == null) {
            httpClient = new RegisterManagerImpl(config, this);
        }
        return httpClient;
    }

    public synchronized IpmsMessenger getResponseHandler() {
        if (responseHandler == null) {
            responseHandler = new MessengerImpl(config, this);
        }
        return responseHandler;
    }

    public ConnectionOptions getSessionStore() {
        return sessionStore;
    }

    public synchronized RequestSender getRequestSender() {
        if (requestSender == null) {
            requestSender = new NotificationProfileService(config, this);
        }
        return requestSender;
    }

    public SessionCache getRegistrationState() {
        return registrationState;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * Static constant 2, independent of the configuration.
     */
    public static int getProtocolVersion() {
        return 2;
    }

    public List<String> getCipherSuites() {
        return config.getCipherSuites();
    }

    public int getRetryCount() {
        return config.getRetryCount();
    }

    /**
     * Returns false with no side effects unless the response is a 401. For a 401 it creates the
     * authenticator on first use and authenticates with the client key. A null authentication
     * response or a non-zero code throws; true means re-authentication succeeded.
     */
    public boolean handleUnauthorized(AuthResponses.BaseResponse response, byte[] clientKey) throws ConfigurationException {
        if (response == null || response.code != 401) {
            return false;
        }
        if (authenticator == null) {
            authenticator = new AuthenticatorImpl(config, this);
        }
        AuthResponses.BaseResponse authResponse = authenticator.authenticate(clientKey);
        if (authResponse == null || authResponse.code != 0) {
            throw new ConfigurationException("Authentication failed! Contact the server!");
        }
        return true;
    }

    /**
     * Throws when the SessionCache does not verify the given client key.
     */
    public void checkRegistered(byte[] clientKey) throws ConfigurationException {
        if (!registrationState.verify(clientKey)) {
            throw new ConfigurationException(
                    "Client has not yet been registered!");
        }
    }

    /**
     * Throws once the destroyed flag is set; the flag starts as false.
     */
    public void ensureNotDestroyed() throws ConfigurationException {
        if (destroyed) {
            throw new ConfigurationException(
                    "IPMSClientFactory is already been destroyed!");
        }
    }
}
