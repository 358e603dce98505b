package com.welrotec.mobileid.sdk.highlevel.preferences;

import android.view.ViewGroup;

import java.util.List;

/**
 * Contract for the object behind a preferences list: it gives position-based access to items and
 * view types, creates and binds holders by position, registers Managers and looks up cached
 * holders by item id.
 */
public interface PreferencesManager {

    List<PreferenceItem> getItems();
    PreferenceItem getItem(int position);
    int getItemCount();
    void setItemManager(PreferenceItem.Manager manager);

    int getItemViewType(int position);
    PreferenceItem.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);
    void onItemBindViewHolder(PreferenceItem.ViewHolder holder, int position);
    PreferenceItem.ViewHolder getCachedViewHolder(long itemId);


}
