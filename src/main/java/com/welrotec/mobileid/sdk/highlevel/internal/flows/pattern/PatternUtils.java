/*
 * Forwards pattern conversions to the PatternLock library's PatternUtils, so code in this package
 * uses the same encoding as CustomPatternView's cells.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.pattern;

import java.util.List;

/**
 * Pattern conversions of the PatternLock library.
 */
public final class PatternUtils {

    private PatternUtils() {
    }

    public static String patternToString(List<CustomPatternView.Cell> pattern) {
        return me.zhanghai.android.patternlock.PatternUtils.patternToString(pattern);
    }

    public static List<CustomPatternView.Cell> stringToPattern(String string) {
        return me.zhanghai.android.patternlock.PatternUtils.stringToPattern(string);
    }

    /**
     * Returns the library's SHA-1 digest of the pattern, not its string form.
     */
    public static byte[] patternToSha1(List<CustomPatternView.Cell> pattern) {
        return me.zhanghai.android.patternlock.PatternUtils.patternToSha1(pattern);
    }
}
