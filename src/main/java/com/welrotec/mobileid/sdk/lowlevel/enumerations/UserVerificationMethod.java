/*
 * Plain string constants that name user verification methods. Unlike the enums in this package,
 * each value is a string equal to its own constant name.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public class UserVerificationMethod {

    public final static String PIN = "PIN";

    public final static String CONFIRMATION = "CONFIRMATION";

    public final static String FINGERPRINT = "FINGERPRINT";

    public final static String PATTERN = "PATTERN";

}
