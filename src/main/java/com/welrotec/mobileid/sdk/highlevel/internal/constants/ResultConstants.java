/*
 * Bundle keys and a default value shared by the result-screen component and the screen that reads
 * its arguments.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.constants;

public class ResultConstants {

    public static final String TAG_RESULT = "result";
    public static final String TAG_RESULT_TITLE = "title";
    public static final String TAG_RESULT_DESCRIPTION = "description";
    public static final String TAG_RESULT_ERROR_MESSAGE = "error_message";
    public static final String TAG_RESULT_AUTO_CLOSE_DELAY = "auto_close_delay";
    /**
     * DefaultResultScreenComponent puts this under TAG_RESULT_AUTO_CLOSE_DELAY for successful
     * results and for every showInfo call.
     */
    public static final int DEFAULT_SUCCESS_DELAY = 3000;

}
