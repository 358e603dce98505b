/*
 * Opens the preferences screen through the shared service launcher. It keeps no callback and uses
 * DefaultComponent only for its static method.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import com.welrotec.mobileid.sdk.highlevel.components.PreferencesScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public class DefaultPreferencesScreenComponent implements PreferencesScreenComponent {

    @Override
    public void show() {
        DefaultComponent.startUiFromService(UiId.PREFERENCES, null);
    }
}
