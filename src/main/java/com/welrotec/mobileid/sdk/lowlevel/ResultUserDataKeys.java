/*
 * Fixed string keys; where a name holds a double underscore, the part before it names the area the
 * key belongs to, such as user verification, IPMS communications or server polling.
 */
package com.welrotec.mobileid.sdk.lowlevel;

public class ResultUserDataKeys {
    public static final String USER_VERIFICATION__PLUGIN = "PLUGIN";
    public static final String IPMS_COMMUNICATIONS__STATUS_CODE = "IPMS_STATUS_CODE";
    public static final String IPMS_COMMUNICATIONS__FORMAT_STATUS_CODE = "IPMS_FORMAT_STATUS_CODE";
    public static final String IPMS_COMMUNICATIONS__FORMAT_STATUS_DESCRIPTION = "IPMS_FORMAT_STATUS_DESCRIPTION";
    public static final String SERVER_POLL__UNKNOWN_OPERATION = "UNKNOWN_OPERATION";
    /**
     * The fingerprint keys come in message and code pairs, one pair for a result and one for help.
     */
    public static final String FINGERPRINT_RESULT_MESSAGE = "FINGERPRINT_RESULT_MESSAGE";
    public static final String FINGERPRINT_RESULT_CODE = "FINGERPRINT_RESULT_CODE";
    public static final String FINGERPRINT_HELP_MESSAGE = "FINGERPRINT_HELP_MESSAGE";
    public static final String FINGERPRINT_HELP_CODE = "FINGERPRINT_HELP_CODE";
}
