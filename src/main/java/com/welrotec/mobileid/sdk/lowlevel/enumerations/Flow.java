/*
 * Names the top-level flows. The nested Step enum lists the stages a flow can be in, from
 * notification and start, through progress, user input, signing and verification, to completion.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum Flow {
    NONE,
    LOGIN,
    LOGOUT,
    SAVE_SETTINGS,
    ASSOCIATE,
    POLL,
    KEY_GENERATE,
    KEY_REGISTER,
    SIGN,
    USER_VERIFICATION_CHANGE,
    ACTIVITY_LOG_READ,
    UNREGISTER;

    /**
     * Step values have no link to Flow values in this code, so nothing here records which steps
     * belong to which flow.
     */
    public enum Step {
        NOTIFICATION,
        FLOW_START,
        PROGRESS_ABORTABLE,
        PROGRESS_NON_ABORTABLE,
        GRANT_PERMISSION,
        SHOW_INFO,
        ACCEPT_TCS,
        LOGIN_ENTER_DATA,
        LOGIN_SHOW_DATA_ERROR,
        ACCEPT_SENDING_DATA_TO_SERVER,
        ATTACH_NFC_TOKEN,
        ENTER_REGISTRATION_DATA,
        KEY_GEN_ENTER_DATA,
        KEY_GEN_SELECT_CRYPTO_ENGINE,
        KEY_GEN_SETUP_USER_VERIFICATION,
        SIGN_ONE_STEP,
        SIGN_MULTI_STEP,
        SIGN_ENTER_POP_CODE,
        VERIFY_USER,
        CHANGE_USER_VERIFICATION,
        COMPLETED
    }
}
