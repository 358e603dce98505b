package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.hashes;

import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util.CryptoUtil;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

/**
 * A wrapper for hash functions.
 */

public class Hash {
    private final String algorithmName;
    private final MessageDigest messageDigest;

    public static final String sha = "SHA";

    /***
     * This private constructor is used by the get() methods to create a digester
     * given a name of a hash function.
     *
     * @param algorithmName the name of the digest algorithm
     * @throws NoSuchAlgorithmException if algorithmName is unknown
     */
    private Hash(String algorithmName) throws NoSuchAlgorithmException {
        this.algorithmName = algorithmName;
        // Uses the default provider list, unlike the static digest(), which asks for "SC"
        // directly.
        this.messageDigest = MessageDigest.getInstance(algorithmName);
    }

    /**
     * This method returns the name of a hash function given its OID.
     * @return Name of the hash function or null  */
    public static String oidToName(ASN1ObjectIdentifier algorithmOid) {
        // Stays null when the provider has no digest for this OID; callers must handle null.
        String name = null;
        try {
            Provider provider = CryptoUtil.getProvider();
            // Looking up by OID string returns an engine whose getAlgorithm() is the provider's
            // canonical name, for example "SHA-256" for 2.16.840.1.101.3.4.2.1.
            name = MessageDigest.getInstance(algorithmOid.getId(), provider).getAlgorithm();
        } catch (GeneralSecurityException e) {
            // ignore
        }
        return name;
    }

    /**
     * Calculates the digest of the input data
     * @param input Input data
     * @return A byte array containing the resulting digest
     */
    public final byte[] digest(byte[] input) {
        // MessageDigest.digest resets the engine, so one instance can hash several inputs in turn,
        // but it is not safe to share across threads.
        return this.messageDigest.digest(input);
    }

    /**
     * Calculates the digest of the input data
     * @param input Input data
     * @param algorithm Algorithm
     * @return A byte array containing the resulting digest
     */
    public final static byte[] digest(byte[] input, String algorithm)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        // Throws NoSuchProviderException if the "SC" provider has not been registered.
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm, "SC");
        return messageDigest.digest(input);
    }


    /***
     * This method returns a digester.
     * @param algorithmOid is the OID of the hash function in ASN1 format
     * @return The {#link Hash} object for algorithmOid.
     * @throws NoSuchAlgorithmException
     */
    public static Hash get(ASN1ObjectIdentifier algorithmOid) throws NoSuchAlgorithmException {
        // A null OID falls through to the null check below and becomes NoSuchAlgorithmException.
        return get(algorithmOid != null? algorithmOid.getId() : null);
    }

    /***
     * This method returns a digester.
     * @param algorithmName is the name of the hash function
     * @return The {#link Hash} object for algorithmName.
     * @throws NoSuchAlgorithmException
     */
    public static Hash get(String algorithmName) throws NoSuchAlgorithmException {
        if (algorithmName == null) {
            throw new NoSuchAlgorithmException("Unknown Algorithm");
        }
        // An unknown name surfaces as NoSuchAlgorithmException from MessageDigest.getInstance.
        return new Hash(algorithmName);
    }

}
