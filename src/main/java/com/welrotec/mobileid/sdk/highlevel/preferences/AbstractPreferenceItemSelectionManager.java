/*
 * Base PreferenceItem.Manager for selection rows: it stores the context and creates
 * PreferenceItemSelectionImpl view holders, while subclasses give the manager id and bind each
 * item to its holder.
 */
package com.welrotec.mobileid.sdk.highlevel.preferences;

import android.content.Context;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.internal.preferences.PreferenceItemSelectionImpl;

public abstract class AbstractPreferenceItemSelectionManager
        implements PreferenceItem.Manager {

    protected final Context mContext;

    protected AbstractPreferenceItemSelectionManager(Context context) {
        mContext = context;
    }

    @Override
    public PreferenceItem.ViewHolder getViewHolder(ViewGroup parent) {
        // A new holder is built on each call; no caching happens in this class.
        return new PreferenceItemSelectionImpl.ViewHolderImpl(mContext, parent);
    }

    public abstract int getManagerId();

    public abstract void onBindViewHolder(PreferenceItem.ViewHolder holder, PreferenceItem item);
}
