package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;

import java.security.PublicKey;

/**
 * Factory for IPMS configuration builders and clients.
 **/
public final class IpmsFactory {

    /**
     * Singleton instance.
     **/
    private static IpmsFactory instance;

    /**
     * Keep private for singleton.
     **/
    private IpmsFactory() {

    }

    /**
     * Create a configuration builder, based on given values.
     *
     * @param context       to obtain application context
     * @param url           - server url
     * @param key           - public key
     * @param applicationId application id
     * @param serviceId     service id
     * @return resulting internal configuration object
     * @throws SdkException4 - if the builder cannot be created
     */
    public static SdkConfig.Builder createConfiguration(Context context, String url, PublicKey key, String applicationId, String serviceId)
            throws SdkException4 {
        SdkConfig.Builder scb;
        try {
            // The builder's argument order differs from this method's: application id and key come
            // before url.
            scb = new SdkConfig.Builder(context, applicationId, key, url, serviceId);
        } catch (ConfigurationException e) {
            // ConfigurationException is wrapped so callers handle only SdkException4; the cause is
            // kept.
            throw new SdkException4("Ipms: IPMSConfiguration.Builder failed.", e);
        }
        return scb;
    }

    /**
     * Create an IPMS client instance based on given configuration.
     *
     * @param config - configuration values to initialize instance with
     * @return resulting client instance
     * @throws SdkException4 - if the client cannot be created
     */
    public static IpmsClient createClient(SdkConfig config) throws SdkException4 {
        IpmsClient ipmsClient;
        try {
            // Any ConfigurationException from the client constructor is rethrown as SdkException4
            // with the cause attached.
            ipmsClient = new IpmsClient(config);
        } catch (ConfigurationException e) {
            throw new SdkException4("Ipms: client Factory creation failed.", e);
        }
        return ipmsClient;
    }

    /**
     * Obtain the singleton IpmsFactory instance.
     *
     * @return singleton factory instance
     **/
    public static synchronized IpmsFactory getInstance() {
        // The synchronized method keeps two threads from each creating an instance.
        if (instance == null) {
            instance = new IpmsFactory();
        }
        return instance;
    }

}
