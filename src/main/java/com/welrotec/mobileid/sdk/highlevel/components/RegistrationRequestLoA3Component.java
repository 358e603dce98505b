package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.RegistrationRequestLoA3Callback;

import java.util.List;

/**
 * The interface Registration request los a 3 screen to be choose the means to proceed to LOA3
 */
public interface RegistrationRequestLoA3Component extends BaseComponent {

    /**
     * Show LoA3 screen to chose a LoA3 mode
     * @param listOptions  A list of strings with ALL methods that can be used to verify LoA3 in order of display.<br>
     *                     This is from the user Account Service infos
     * @param callback
     */
    void show(List<String> listOptions, RegistrationRequestLoA3Callback callback);
}
