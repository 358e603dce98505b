/*
 * Builds the server settings from BuildConfig values. The constructor parses the URL and turns the
 * Base64 text into an RSA public key, and the getters return those parsed objects or the domain
 * and application id strings. The remaining options are constants, with null for the optional
 * lists, seed and pinned keys and false for every allow flag.
 */
package com.welrotec.mobileid.standaloneapplication;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.mobileid.sdk.lowlevel.configuration.ServerConfiguration;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.spongycastle.util.encoders.Base64;

public class ServerConfigurationImpl implements ServerConfiguration {

    @NonNull
    private final URL mURL;

    @NonNull
    private final PublicKey mPublicKey;

    public ServerConfigurationImpl() {
        super();

        // A malformed URL aborts construction with an IllegalArgumentException wrapping the
        // MalformedURLException, so no instance exists without a parsed URL.
        try {
            //noinspection HardcodedFileSeparator
            mURL = new URL(BuildConfig.IPMS_URL);
        } catch (final MalformedURLException mue) {
            throw new IllegalArgumentException(mue);
        }

        try {
            // The decoded bytes are read as an X.509 SubjectPublicKeyInfo structure, the encoding
            // X509EncodedKeySpec expects, and the RSA KeyFactory turns them into a key.
            final byte[] pubKeyBytes = Base64.decode(BuildConfig.IPMS_PUB_KEY);
            final X509EncodedKeySpec spec = new X509EncodedKeySpec(pubKeyBytes);
            final KeyFactory kf = KeyFactory.getInstance("RSA");
            mPublicKey = kf.generatePublic(spec);
        } catch (final NoSuchAlgorithmException | InvalidKeySpecException | IllegalArgumentException e) {
            // A missing RSA algorithm, bytes that do not form a valid key spec, or an
            // IllegalArgumentException raised in the block are all rethrown wrapped in
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    @NonNull
    @Override
    public String getDomain() {
        return BuildConfig.IPMS_DOMAIN;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return mURL;
    }

    @NonNull
    @Override
    public String getApplicationId() {
        return BuildConfig.IPMS_APP_ID;
    }

    @NonNull
    @Override
    public PublicKey getPublicKey() {
        return mPublicKey;
    }

    @Override
    public int getResponseDelay() {
        return 60;
    }

    @Override
    public int getRetryCount() {
        return 3;
    }

    @Nullable
    @Override
    public byte[] getSecureSeed() {
        return null;
    }

    @Nullable
    @Override
    public List<String> getWhiteListCipherSuites() {
        return null;
    }

    @Nullable
    @Override
    public List<String> getBlackListHeaders() {
        return null;
    }

    @Nullable
    @Override
    public String getPinnedServerPublicKey() {
        return null;
    }

    @Nullable
    @Override
    public String getPinnedClientPublicKey() {
        return null;
    }

    @Override
    public boolean isAllowNonTrustedServers() {
        return false;
    }

    @Override
    public boolean isAllowHostNameMismatch() {
        return false;
    }

    @Override
    public boolean isAllowInsecureConnections() {
        return false;
    }

    @Override
    public boolean isAllowSelfSignedCertificates() {
        return false;
    }
}
