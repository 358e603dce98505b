package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.ResultScreenCallback;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.InfoSeverity;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;

/**
 * The interface Result screen to show an information after a finished process
 */
public interface ResultScreenComponent extends BaseComponent {

    /**
     * Show Result screen
     * @param result    the result of the process
     * @param callback  the callback for the button
     * @param <T>
     */
    <T> void showResult(Result<T> result, ResultScreenCallback callback);

    /**
     * Show Result screen
     * @param imageLevel    the severity of the process
     * @param title         title of the dialog
     * @param message   message you want to display in the dialog
     * @param button_label    a label for the button of the dialog
     * @param callback      the callback for the button
     */
    void showInfo(InfoSeverity imageLevel, String title, String message, String button_label, ResultScreenCallback callback);
}
