package com.welrotec.mobileid.sdk.highlevel.components;

import com.welrotec.mobileid.sdk.highlevel.callbacks.PatternScreenCallback;

/**
 * Pattern screen in verification mode only; the short show passes just a title, the long one also
 * sets container, message and both button texts.
 */
public interface PatternScreenComponent extends BaseComponent {
    /**
     * Shows a pattern screen in verification mode.
     * @param callback the callback.
     * @param title the title.
     */
    void show(PatternScreenCallback callback, String title);

    /**
     * Shows a pattern screen in verification mode.
     * @param callback           the callback.
     * @param title              the title.
     * @param container          the container.
     * @param message            the message.
     * @param confirmationButton the confirm button text.
     * @param cancelButton       cancel button text.
     */
    void show(PatternScreenCallback callback, String title, String container, String message, String confirmationButton, String cancelButton);
}
