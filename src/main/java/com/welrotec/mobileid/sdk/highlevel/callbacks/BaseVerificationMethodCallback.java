package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * Base callback which should be used by the verification methods
 */
public interface BaseVerificationMethodCallback extends BaseCallback {

    /**
     * Gets the number of attempts left for the current verification method.
     *
     * @return Number of attempts left.
     */
    int getMethodTryCounter();

    /**
     * On abort. <br>
     * This callback method communicates the core that the procedure has been aborted from the UI. <br>
     * <p>This method will be called when:</p>
     * <ol>
     * <li>The max number of attempts for that method has been reached.</li>
     * <li>The user, from the UI, has manually aborted the procedure.</li>
     * </ol>
     *
     * @return Returns true if this abnormal procedure is to be handled externally. <br>
     * Returns false otherwise (default behavior) that the procedure will be handled by the core. <br>
     * In that case if there are other verification methods authorized the core will try to fallback
     * into one of the available methods.
     */
    boolean onAbort();

}
