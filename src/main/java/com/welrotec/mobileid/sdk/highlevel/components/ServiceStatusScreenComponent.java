package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.ServiceStatusScreenCallback;

/**
 * The interface Service status screen to show the authentication and authorization status.
 */
public interface ServiceStatusScreenComponent extends BaseComponent {


    /**
     * Display the Service Status dialog
     * @param callback
     */
    void show(ServiceStatusScreenCallback callback);

}
