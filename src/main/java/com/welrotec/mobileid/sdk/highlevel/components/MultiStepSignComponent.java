package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.MultiStepSignScreenCallback;

/**
 * The interface Multi step sign screen for user dialog to proceed documents signature.
 */
public interface MultiStepSignComponent extends BaseComponent {

    /**
     * Show a multi step sign screen with a scrollable text.
     * @param callback     callback for the result
     * @param title        title of the activity
     * @param text         content that you want to be able to view the user. You may support rich text. Follow the rules of the htmlView.
     * @param button_label button label
     */
    void show(MultiStepSignScreenCallback callback, String title, String text, String button_label);
}
