/*
 * Requested changes to a user verification's status: no change, or to use, stop using, change or
 * check it.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum UserVerificationRequestedStatus {
    NO_CHANGE,
    TO_CHECK_UNUSED,
    TO_USE,
    TO_UNUSE,
    TO_CHANGE,
    TO_CHECK_USED
}
