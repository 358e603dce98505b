package com.welrotec.mobileid.sdk.highlevel.components;

/**
 * The interface Splash screen to show an animation when the app is starting with a loading animation.
 */
public interface SplashScreenComponent extends BaseComponent {

    /**
     * Shows the splash screen; takes no callback.
     */
    void show();
}
