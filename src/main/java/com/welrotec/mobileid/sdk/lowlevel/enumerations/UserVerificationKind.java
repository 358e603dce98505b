/*
 * Two kinds of user verification, CODE_STORAGE and CODE_TUNNEL.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum UserVerificationKind {
    CODE_STORAGE,
    CODE_TUNNEL
}
