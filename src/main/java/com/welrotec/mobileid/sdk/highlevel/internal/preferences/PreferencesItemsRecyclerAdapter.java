/*
 * Adapts a PreferencesManager to a RecyclerView by passing item count, stable ids, view types,
 * holder creation and binding through to the manager. Each PreferenceItem.ViewHolder the manager
 * creates is wrapped in a ViewHolderWrapper, because RecyclerView needs its own holder type.
 * Binding also starts a slide-in animation the first time a position beyond any earlier one is
 * shown.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welrotec.mobileid.sdk.highlevel.R;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItem;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferencesManager;

public class PreferencesItemsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final Context mContext;
    private final PreferencesManager mManager;

    /**
     * Starts at -1 so that position 0 counts as new and animates on its first bind.
     */
    private int mLastPosition = -1; // for item animations.

    public PreferencesItemsRecyclerAdapter(Context context, PreferencesManager manager){
        mContext = context;
        mManager = manager;
        // Stable ids come from each item's own getItemId, which
        // PreferencesManagerImpl.createAndRegisterDefaultManagers checks for duplicates.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return mManager.getItem(position).getItemId();
    }

    @Override
    public int getItemViewType(int position) {
        return mManager.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the view type reaches this method, so it scans for the first item with that type
        // and has the manager build a holder for that index; if no item has the type, null is
        // returned.
        for(int i=0; i<mManager.getItemCount(); i++){
            if(viewType == mManager.getItemViewType(i)){
                PreferenceItem.ViewHolder vh = mManager.createItemViewHolder(parent, i);

                return new ViewHolderWrapper(vh);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ViewHolderWrapper instances.
        final ViewHolderWrapper vh = (ViewHolderWrapper)holder;
        mManager.onItemBindViewHolder(vh.mViewHolder, position);

        setAnimation(holder.itemView, position);
    }

    private void setAnimation(View viewToAnimate, int position){
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > mLastPosition) {
            Animation slide_in_left = AnimationUtils.loadAnimation(mContext, R.anim.gto_mid_high_slide_in_left);
            // Later rows slide in more slowly: position 4 gives 400 + 50*4 = 600 ms.
            slide_in_left.setDuration(400 + 50*position);
            viewToAnimate.startAnimation(slide_in_left);
            mLastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mManager.getItemCount();
    }

    /**
     * Uses the preference holder's root view as the RecyclerView item view and keeps the holder so
     * binding can hand it back to the manager.
     */
    private static class ViewHolderWrapper extends RecyclerView.ViewHolder {
        final PreferenceItem.ViewHolder mViewHolder;

        ViewHolderWrapper(PreferenceItem.ViewHolder viewHolder){
            super(viewHolder.getRootView());
            mViewHolder = viewHolder;
        }
    }
}
