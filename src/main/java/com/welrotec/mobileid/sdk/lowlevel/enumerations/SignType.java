/*
 * What a signature covers: either text or a hash.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum  SignType {
    SIGN_TEXT,
    SIGN_HASH
}
