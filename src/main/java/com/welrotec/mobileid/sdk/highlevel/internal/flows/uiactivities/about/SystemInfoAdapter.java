/*
 * Feeds a list view one two-line row per map entry, with the key above the value. The rows come
 * from a list copied from the map once, at construction.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.flows.uiactivities.about;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of the system info screen: a label and its value, in the map's order.
 */
public class SystemInfoAdapter extends BaseAdapter {

    private final List<Map.Entry<String, String>> mEntries;

    public SystemInfoAdapter(Map<String, String> info) {
        // Copying into a list gives each entry a fixed position, in the map's iteration order at
        // this moment; a null map throws here.
        mEntries = new ArrayList<>(info.entrySet());
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one, and otherwise inflates the platform
        // two-line layout; both paths then fill text1 and text2.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getKey());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getValue());
        return row;
    }
}
