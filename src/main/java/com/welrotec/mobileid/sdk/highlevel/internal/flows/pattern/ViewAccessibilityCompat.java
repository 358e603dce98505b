package com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern;

import android.view.View;

/**
 * Announces a text to the accessibility services.
 */
final class ViewAccessibilityCompat {

    private ViewAccessibilityCompat() {
    }

    /**
     * Calls the platform method directly; a null view throws NullPointerException.
     */
    static void announceForAccessibility(View view, CharSequence text) {
        view.announceForAccessibility(text);
    }
}
