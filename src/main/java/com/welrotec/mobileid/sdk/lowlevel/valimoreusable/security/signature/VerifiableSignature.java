package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.signature;

import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.signalgorithms.signalgorithms.SignAlgorithm;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

/**
 * The VerifiableSignature type is used to represent signatures that can be verified
 * given some data.
 */

public abstract class VerifiableSignature {
    protected String type;
    protected byte[] signatureBytes;

    protected VerifiableSignature(String type) throws GeneralSecurityException {
        // An empty type is rejected; a null type throws NullPointerException.
        if (type.length() == 0) {
            throw new GeneralSecurityException("type.length == 0");
        }
        this.type = type;
    }

    /**
     * Sets the signature attribute.
     * This method should not be invoked more than once.
     *
     * @param signature The signature to be set.
     * @throws GeneralSecurityException
     */
    public void setSignature(byte[] signature) throws GeneralSecurityException {
        // Write-once: a second call fails even with the same bytes. Passing null leaves the field
        // unset, so a later call still succeeds.
        if (this.signatureBytes != null) {
            throw new GeneralSecurityException("signature already set");
        }
        this.signatureBytes = signature;
    }

    /**
     * Returns the type of the signature.
     *
     * @return The type of the signature.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Returns the signature bytes.
     *
     * @return The signature bytes.
     */
    public byte[] getSignature() {
        // Returns the stored array itself, so changes by the caller change this signature.
        return signatureBytes;
    }

    /**
     * Returns the SignAlgorithm of this signature.
     *
     * @return the {@link SignAlgorithm} of this signature.
     * @throws GeneralSecurityException
     */
    public abstract SignAlgorithm getSignAlgorithm()
            throws GeneralSecurityException;

    /**
     * Verifies the signature on data with the given pubKey.
     *
     * @param data          Data to be verified.
     * @param digestAlgName digest algorithm used for the signature.
     * @param pubKey        The public key.
     * @throws GeneralSecurityException
     * @throws IOException
     */
    public abstract void verify(byte[] data, String digestAlgName,
                                PublicKey pubKey) throws GeneralSecurityException, IOException;
}
