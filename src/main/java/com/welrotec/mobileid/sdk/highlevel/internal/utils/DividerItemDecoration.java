package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import android.content.Context;

/**
 * A line between the rows of a vertical list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        // Fixed to VERTICAL, so dividers are drawn as horizontal lines between rows.
        super(context, VERTICAL);
    }
}
