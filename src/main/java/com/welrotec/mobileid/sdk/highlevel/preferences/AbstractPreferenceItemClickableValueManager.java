/*
 * Base PreferenceItem.Manager for rows that show a label and a clickable value: it stores the
 * context and builds PreferenceItemClickableValueImpl view holders, while subclasses provide the
 * manager id and the binding.
 */
package com.welrotec.mobileid.sdk.highlevel.preferences;

import android.content.Context;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.internal.preferences.PreferenceItemClickableValueImpl;

public abstract class AbstractPreferenceItemClickableValueManager
        implements PreferenceItem.Manager {

    protected final Context mContext;

    protected AbstractPreferenceItemClickableValueManager(Context context) {
        mContext = context;
    }

    @Override
    public PreferenceItem.ViewHolder getViewHolder(ViewGroup parent) {
        // Every call returns a new holder built with the stored context and the given parent.
        return new PreferenceItemClickableValueImpl.ViewHolderImpl(mContext, parent);
    }

    public abstract int getManagerId();

    public abstract void onBindViewHolder(PreferenceItem.ViewHolder holder, PreferenceItem item);
}
