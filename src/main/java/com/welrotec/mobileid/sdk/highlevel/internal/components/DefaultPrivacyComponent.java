/*
 * Opens the privacy screen with no extras and no callback. It extends DefaultComponent as a raw
 * type to reach startUiFromService, and the inherited callback field is never set here.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import com.welrotec.mobileid.sdk.highlevel.components.PrivacyComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public class DefaultPrivacyComponent extends DefaultComponent implements PrivacyComponent {

    //----------------------------------------------------------------------------------------------
    //
    // PrivacyComponent implementation
    //
    //----------------------------------------------------------------------------------------------

    @Override
    public void show() {
        startUiFromService(UiId.PRIVACY, null);
    }

}
