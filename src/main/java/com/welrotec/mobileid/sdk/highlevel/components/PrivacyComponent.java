package com.welrotec.mobileid.sdk.highlevel.components;

/**
 * The interface Privacy view integrated with the system.
 */
public interface PrivacyComponent extends BaseComponent {

    /**
     * Shows a privacy screen.
     */
    void show();
}
