package com.welrotec.mobileid.sdk.highlevel.internal.scanner;

/**
 * Callback for rotation changes.
 */
public interface RotationCallback {
    /**
     * Delivers a new rotation to the listener.
     *
     * @param rotation the new rotation
     */
    void onRotationChanged(int rotation);
}
