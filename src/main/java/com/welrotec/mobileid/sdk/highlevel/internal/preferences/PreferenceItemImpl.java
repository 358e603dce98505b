/*
 * Holds the three immutable identifiers every preference item carries: its item id, the id of the
 * manager that binds it, and its view type, which each subclass fixes to its own kind.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItem;

public class PreferenceItemImpl implements PreferenceItem {
    public PreferenceItemImpl(long itemId, int managerId, int viewType) {
        mItemId = itemId;
        mManagerId = managerId;
        mViewType = viewType;
    }

    @Override
    public long getItemId() {
        return mItemId;
    }

    @Override
    public int getManagerId() {
        return mManagerId;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    private final long mItemId;
    private final int mManagerId;
    private final int mViewType;
}
