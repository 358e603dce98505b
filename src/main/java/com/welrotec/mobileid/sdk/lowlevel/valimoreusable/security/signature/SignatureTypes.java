package com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.signature;

/**
 * The SignatureTypes contains signature type definitions.
 */
public interface SignatureTypes {
    /**
     * Type tag passed to the VerifiableSignature constructor.
     */
    String SIG_TYPE_PKCS_7 = "PKCS/7";
}
