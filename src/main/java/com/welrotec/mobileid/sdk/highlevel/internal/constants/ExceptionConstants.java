/*
 * Exception message texts; the fragment message ends in a space so the missing UI id can be
 * appended directly.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.constants;

public class ExceptionConstants {

    public static final String ERROR_RESERVED_KEY_DETECTED = "Reserved key for internal implementation";
    public static final String ILLEGAL_STATE_EXCEPTION_FRAGMENT = "Attempt to start UI Fragment which is not defined. Define Fragment for UI_ID: ";
}
