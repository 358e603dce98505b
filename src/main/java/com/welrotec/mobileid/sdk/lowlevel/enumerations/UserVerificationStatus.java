/*
 * States of a user verification; isUsed is true for USED and VERIFIED and false for UNUSED.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum UserVerificationStatus {
    UNUSED,
    USED,
    VERIFIED;

    public final boolean isUsed() {
        return USED == this || VERIFIED == this;
    }
}
