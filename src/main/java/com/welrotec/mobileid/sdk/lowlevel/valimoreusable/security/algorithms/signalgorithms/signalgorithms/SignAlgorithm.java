package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.signalgorithms.signalgorithms;

import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.ObjectIdentifiers;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.hashes.Hash;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.util.CryptoUtil;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * This class is used to verify a signature.
 */

public class SignAlgorithm {
    private final String signatureAlgorithm;
    /**
     * One engine per instance; checkSignature reinitialises it on every call, so instances must
     * not be shared across threads.
     */
    private Signature signatureEngine;
    private KeyFactory keyFactory;

    private SignAlgorithm(String sigAlgorithm, String keyAlgorithm) throws NoSuchAlgorithmException {
        this.signatureAlgorithm = sigAlgorithm;
        try {
            // Both engines come from "SC"; a missing provider is reported as
            // NoSuchAlgorithmException so callers handle a single exception type.
            this.signatureEngine = Signature.getInstance(sigAlgorithm, "SC");
            this.keyFactory = KeyFactory.getInstance(keyAlgorithm, "SC");
        } catch (NoSuchProviderException e) {
            throw new NoSuchAlgorithmException("BC provider is missing: " + e.getMessage(), e);
        }
    }

    public static String oidToName(ASN1ObjectIdentifier oid) {
        String name = null;
        // A null oid throws NullPointerException here.
        String oidString = oid.getId();
        Provider.Service service = CryptoUtil.getProvider().getService("Signature", oidString);
        String[] algos = null;
        if (service != null) {
            // Parses the provider's Service.toString() text: the last line holds the bracketed
            // alias list, and the comma-separated entries inside the brackets are the aliases.
            algos = service.toString().split("\n");
            // With no alias line, algos stays the single-line split and algos[0] is that whole
            // line.
            if (algos.length > 1) {
                algos = algos[algos.length - 1].split("[\\[\\]]");
                if (algos.length > 2) {
                    algos = algos[algos.length - 2].split(", ");
                }
            }
        }
        if (algos != null) {
            // Prefers an alias containing "With", dropping "Encryption", for example
            // "SHA256WithRSAEncryption" becomes "SHA256WithRSA". Returns null when the provider
            // has no Signature service for the OID.
            name = algos[0];
            for (String algo : algos) {
                if (algo.contains("With")) {
                    name = algo.replaceAll("Encryption", "");
                    break;
                }
            }
        }
        return name;
    }


    /**
     * Returns a SignAlgorithm instance for the given algorithm name.
     *
     * @param algname can have two formats: XXXwithYYY or OID of signature algoritm (for example, SHA256withRSA or 1.2.840.113549.1.1.1)
     * @return The SignAlgorithm object for algname.
     * @throws NoSuchAlgorithmException if algname is unknown.
     */
    public static SignAlgorithm get(String algname) throws NoSuchAlgorithmException {
        if (algname == null) {
            throw new NoSuchAlgorithmException("Unknown Algorithm");
        }
        String algnameUpper = algname.toUpperCase();
        // A string without "WITH" is treated as an OID; a malformed OID throws
        // IllegalArgumentException, and an unknown one makes oidToName return null, which throws
        // NullPointerException here.
        if (algnameUpper.contains("WITH") == false) {
            algnameUpper = oidToName(new ASN1ObjectIdentifier(algnameUpper)).toUpperCase();
        }
        // Normalises "SHA256WITHEC" to "SHA256WITHECDSA" so the key algorithm becomes ECDSA.
        if (algnameUpper.endsWith("WITHEC")) {
            algnameUpper += "DSA";
        }
        // Exactly one "WITH" is required; "SHA256WITHRSA" gives digest "SHA256" and key algorithm
        // "RSA".
        String[] parts = algnameUpper.split("WITH");
        if (parts.length == 2)
            return new SignAlgorithm(parts[0] + "With" + parts[1], parts[1]);
        throw new NoSuchAlgorithmException("Unknown Algorithm: " + algnameUpper);
    }

    /**
     * Returns a SignAlgorithm instance for the given algorithm oids.
     *
     * @param algOid ASN1ObjectIdentifier for signature
     * @param digestOid ASN1ObjectIdentifier for digest
     * @return The SignAlgorithm object for the given OIDs.
     * @throws NoSuchAlgorithmException if the combination is unknown.
     */
    public static SignAlgorithm get(ASN1ObjectIdentifier algOid, ASN1ObjectIdentifier digestOid) throws NoSuchAlgorithmException {
        if (algOid == null || digestOid == null) {
            throw new NoSuchAlgorithmException("Unknown Algorithm");
        }
        // Strips hyphens so "SHA-256" becomes "SHA256" in "SHA256withRSA". An unknown digest OID
        // makes oidToName return null, which throws NullPointerException.
        String digestAlg = Hash.oidToName(digestOid).replaceAll("-", "");

        SignAlgorithm signAlgorithm;
        if (algOid.equals(PKCSObjectIdentifiers.rsaEncryption)) {
            signAlgorithm = new SignAlgorithm(digestAlg + "withRSA", "RSA");
        } else if (algOid.equals(CryptoProObjectIdentifiers.gostR3410_2001) && digestOid.equals(CryptoProObjectIdentifiers.gostR3411)) {
            signAlgorithm = new SignAlgorithm(digestAlg + "withECGOST3410", "ECGOST3410");
        } else if (algOid.equals(ObjectIdentifiers.DSA) || algOid.equals(ObjectIdentifiers.id_DSA)) {
            signAlgorithm = new SignAlgorithm(digestAlg + "withDSA", "DSA");
        } else if (algOid.equals(ObjectIdentifiers.ECDSA)) {
            signAlgorithm = new SignAlgorithm(digestAlg + "withECDSA", "ECDSA");
        } else {
            throw new NoSuchAlgorithmException("Unknown SignAlgorithm " + algOid.getId() + " with " + digestOid.getId());
        }

        return signAlgorithm;
    }


    /**
     * This method verifies the signature of the given data with the given public key.
     *
     * @param data      the data to be verified
     * @param signature the signature on the data
     * @param pubKey    the public Java key
     * @throws GeneralSecurityException if the signature does not verify, or if some
     *                                  crypto exception occurs
     */
    public final void checkSignature(byte[] data, byte[] signature, PublicKey pubKey) throws GeneralSecurityException {

        // An empty signature also counts as all-zero and is rejected before reaching the engine.
        boolean zerosignature = true;
        for (int i = 0; i != signature.length; i++) {
            if (signature[i] != 0) {
                zerosignature = false;
                break;
            }
        }
        if (zerosignature) {
            throw new GeneralSecurityException("Signature had only zero-bits!");
        }
        // initVerify resets the engine, so data left over from an earlier failed call does not
        // leak into this check.
        this.signatureEngine.initVerify(pubKey);
        this.signatureEngine.update(data);
        if (this.signatureEngine.verify(signature) == false) {
            throw new GeneralSecurityException("Bad signature!");
        }
    }

}
