/*
 * Crypto engine types; software PKI is the only one defined.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum CryptoEngineType {
    SOFT_PKI;

    /**
     * Returns SOFT_PKI only for the exact text "SOFT_PKI". Any other string, including null or a
     * lowercase spelling, gives null.
     */
    public static CryptoEngineType parse(String cryptoEngineType) {
        return SOFT_PKI.toString().equals(cryptoEngineType) ? SOFT_PKI : null;
    }
}
