/*
 * Contract for one row of a preferences list: an item reports its view type, the id of the Manager
 * that creates and binds its ViewHolder, and its item id.
 */
package com.welrotec.mobileid.sdk.highlevel.preferences;

import android.view.View;
import android.view.ViewGroup;

public interface PreferenceItem {

    interface Manager {

        int getManagerId();

        ViewHolder getViewHolder(ViewGroup parent);

        void onBindViewHolder(ViewHolder holder, PreferenceItem item);

    }

    interface ViewHolder {

        View getRootView();
    }

    int getViewType();

    int getManagerId();

    long getItemId();

}
