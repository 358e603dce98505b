/*
 * Validates TLS peers by optionally running the platform's default X.509 trust managers and then
 * requiring that a certificate in the chain carries the configured public key. createAndInstall
 * puts one instance into a TLS SSLContext and makes that context's socket factory the process-wide
 * default for HttpsURLConnection, so later HTTPS connections made through that class pass through
 * checkServerTrusted. Server checks run the authType test, then system trust, then the pin. Client
 * checks use only the separate client pin.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CertPinningTrustManager implements X509TrustManager
{
    private final boolean pinOnly;
    private final String  pinnedKeyHash;
    private final String  clientPinnedKeyHash;

    /**
     * Returns null when the TLS context cannot be created or initialised, and in that case the
     * default socket factory is left as it was.
     */
    public static X509TrustManager createAndInstall( boolean pinOnly, String pinnedKeyHash, String clientPinnedKeyHash)
    {
        X509TrustManager[] managers = {new CertPinningTrustManager( pinOnly, pinnedKeyHash, clientPinnedKeyHash)};

        try
        {
            SSLContext context = SSLContext.getInstance("TLS");                                                                    //$NON-NLS-1$
            context.init(null, managers, null);

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        catch (KeyManagementException | NoSuchAlgorithmException exc)
        {
            return null;
        }

        return managers[0];
    }

    private CertPinningTrustManager( boolean pinOnly, String pinnedKeyHash, String clientPinnedKeyHash)
    {
        this.pinOnly = pinOnly;
        this.pinnedKeyHash = pinnedKeyHash;
        this.clientPinnedKeyHash = clientPinnedKeyHash;
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        // A null or empty chain is rejected with an unchecked IllegalArgumentException rather than
        // a CertificateException.
        if ((chain == null) || (chain.length <= 0))
        {
            throw new IllegalArgumentException("X509Certificate chain is empty!");
        }
        // This is a case-insensitive substring test, so "ECDHE_RSA" and "rsa" pass, while
        // "ECDHE_ECDSA" or a null authType fail.
        if ((authType == null) || (!authType.toUpperCase(Locale.ENGLISH).contains("RSA")))                                         //$NON-NLS-1$
        {
            throw new CertificateException("Auth Type is not RSA");
        }

        checkSystemTrust(chain, authType);

        checkPublicKeyPin(pinnedKeyHash, chain);
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        checkPublicKeyPin(clientPinnedKeyHash, chain);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }

    /**
     * Each certificate's encoded public key is read as a positive BigInteger and written in base
     * 16, so key bytes 0x30 0x82 ... become "3082...", and the pin must equal that whole hex text,
     * ignoring case. A null pin or a null chain skips the check, and null entries are passed over.
     */
    private static void checkPublicKeyPin( String pinnedKey, X509Certificate[] chain)
            throws CertificateException
    {
        if ((pinnedKey == null) || (chain == null))
        {
            return;
        }

        boolean res = false;
        for (X509Certificate cert : chain)
        {
            if ((cert != null)
                    && (pinnedKey.equalsIgnoreCase(new BigInteger(1, cert.getPublicKey()
                    .getEncoded()).toString(16))))
            {
                res = true;
                break;
            }
        }

        if (!res)
        {
            throw new CertificateException("Certificate is NOT trusted!");
        }
    }

    private void checkSystemTrust(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        // With pinOnly set, the pin alone decides trust. Otherwise every trust manager from the
        // default factory, initialised with a null KeyStore, must accept the chain, and the first
        // one that throws ends the check. Algorithm and key store errors are rethrown as
        // CertificateException.
        if (!pinOnly)
        {
            try
            {
                TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");

                factory.init((KeyStore)null);

                TrustManager[] managers = factory.getTrustManagers();

                for (TrustManager manager : managers)
                {
                    X509TrustManager trustManager = (X509TrustManager)manager;
                    trustManager.checkServerTrusted(chain, authType);
                }
            }
            catch (NoSuchAlgorithmException exc)
            {
                throw new CertificateException(exc);
            }
            catch (KeyStoreException exc)
            {
                throw new CertificateException(exc);
            }
        }
    }
}
