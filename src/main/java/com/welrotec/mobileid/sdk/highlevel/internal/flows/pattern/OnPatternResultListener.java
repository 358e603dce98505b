/*
 * Callbacks a pattern fragment sends to its parent: entering confirm mode and delivering the final
 * pattern.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern;

import java.io.Serializable;
import java.util.List;

public interface OnPatternResultListener extends Serializable {
    void onConfirmMode(boolean entered);

    void onSetPattern(List<CustomPatternView.Cell> pattern);
}
