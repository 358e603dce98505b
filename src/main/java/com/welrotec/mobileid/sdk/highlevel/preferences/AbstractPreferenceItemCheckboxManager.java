/*
 * Base PreferenceItem.Manager for checkbox rows: it keeps the context and builds
 * PreferenceItemCheckboxImpl view holders, while subclasses supply the manager id and the binding
 * of item data to the holder.
 */
package com.welrotec.mobileid.sdk.highlevel.preferences;

import android.content.Context;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.internal.preferences.PreferenceItemCheckboxImpl;

public abstract class AbstractPreferenceItemCheckboxManager
        implements PreferenceItem.Manager {

    protected final Context mContext;

    protected AbstractPreferenceItemCheckboxManager(Context context) {
        mContext = context;
    }

    @Override
    public PreferenceItem.ViewHolder getViewHolder(ViewGroup parent) {
        // Each call creates a new holder for the given parent; nothing is reused here.
        return new PreferenceItemCheckboxImpl.ViewHolderImpl(mContext, parent);
    }

    public abstract int getManagerId();

    public abstract void onBindViewHolder(PreferenceItem.ViewHolder holder, PreferenceItem item);
}
