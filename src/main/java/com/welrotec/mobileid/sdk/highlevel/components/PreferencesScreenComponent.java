package com.welrotec.mobileid.sdk.highlevel.components;

/**
 * Preferences screen; show takes no callback, so no result is reported back.
 */
public interface PreferencesScreenComponent extends BaseComponent {

    /**
     * Shows the preferences screen.
     */
    void show();
}
