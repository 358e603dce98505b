/*
 * Starts the SPLASH_SCREEN UI without arguments and without storing a callback.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.components;

import com.welrotec.mobileid.sdk.highlevel.components.SplashScreenComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;

public final class DefaultSplashScreenComponent extends DefaultComponent implements SplashScreenComponent {

    /**
     * Shows the splash screen.
     */
    @Override
    public void show() {
        // The null bundle means the splash screen receives no extras.
        startUiFromService(UiId.SPLASH_SCREEN, null);
    }
}
