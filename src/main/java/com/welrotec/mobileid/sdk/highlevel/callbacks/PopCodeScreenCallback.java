package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for PopCode methods. See {@link com.welrotec.mobileid.sdk.highlevel.components.PopCodeScreenComponent}.
 */
public interface PopCodeScreenCallback extends BaseCallback {

    /**
     * On PopCode entered from the associated method.
     *
     * @param popCode the PopCode object
     */
    void onResultData(String popCode);

    /**
     * On abort. The user has aborted the process.
     */
    void onAbort();

}
