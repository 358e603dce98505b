/*
 * Credential policy returned by Configuration: manual, a single credential, or one credential per
 * key index.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum CredentialPolicy {
    MANUAL,
    SINGLE_CREDENTIAL,
    CREDENTIAL_PER_KEY_INDEX
}
