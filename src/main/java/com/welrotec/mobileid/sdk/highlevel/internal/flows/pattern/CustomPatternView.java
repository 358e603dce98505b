package com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern;

import android.content.Context;
import android.util.AttributeSet;

import me.zhanghai.android.patternlock.PatternView;

/**
 * The pattern grid of the pattern screens (the PatternLock library's view).
 */
public class CustomPatternView extends PatternView {

    public CustomPatternView(Context context) {
        super(context);
    }

    /**
     * Both constructors only delegate; layout inflation uses this two-argument one.
     */
    public CustomPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
