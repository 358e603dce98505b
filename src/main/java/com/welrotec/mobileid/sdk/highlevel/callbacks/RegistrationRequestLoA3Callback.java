package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * The callback for dialog LoA3. See {@link com.welrotec.mobileid.sdk.highlevel.components.RegistrationRequestLoA3Component}.
 */
public interface RegistrationRequestLoA3Callback extends BaseCallback {

    /**
     * On selected. Notifies the receiver which LoA3 mode has been selected (e.g "CC").
     * @param selectedOption CC or other...
     */
    void onSelected(String selectedOption);

    /**
     * On abort. Notify the receiver that the user cancelled the selection.
     */
    void onAbort();

}
