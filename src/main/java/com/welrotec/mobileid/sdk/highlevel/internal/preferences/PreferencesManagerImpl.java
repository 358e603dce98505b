/*
 * Holds the preference items, which come from the customization or from the factory defaults when
 * that list is null. Item view holders are created and bound by the PreferenceItem.Manager
 * registered under each item's manager id, and an item with no registered manager gets neither a
 * holder nor a bind. Each bind stores a weak reference to the holder under the item id, so
 * getCachedViewHolder can later find the holder that is on screen. The static factory checks that
 * item ids are unique, registers three default managers and then sets the factory's initialized
 * flag.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.preferences;

import android.content.Context;
import android.view.ViewGroup;

import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItem;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferenceItemFactory;
import com.welrotec.mobileid.sdk.highlevel.preferences.PreferencesManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferencesManagerImpl implements PreferencesManager {
    private final List<PreferenceItem> mItems;
    /**
     * Keyed by getManagerId, and setItemManager allows only one manager per id.
     */
    private final Map<Integer, PreferenceItem.Manager> mManagerMap = new HashMap<>(20);
    /**
     * Weak references keep this cache from holding holders alive after the views are dropped, and
     * binding the same item id again replaces its entry.
     */
    private final Map<Long, WeakReference<PreferenceItem.ViewHolder>> mViewHoldersCache = new HashMap<>(40);

    public PreferencesManagerImpl(){
        List<PreferenceItem> items = ContextImpl.getInstance().getCustomization().getPreferenceItems();
        if(items == null){
            items = PreferenceItemFactory.getDefaultPreferences();
        }
        this.mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public List<PreferenceItem> getItems() {
        // Returns the field itself, so changes made through it change what this manager serves.
        return mItems;
    }

    @Override
    public PreferenceItem getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public void setItemManager(PreferenceItem.Manager manager) {
        int id = manager.getManagerId();

        // Registering a second manager with the same id throws IllegalArgumentException, and the
        // first one stays registered.
        if(mManagerMap.get(id) != null){
            throw  new IllegalArgumentException();
        }

        mManagerMap.put(id, manager);
    }

    @Override
    public int getItemViewType(int index) {
        return mItems.get(index).getViewType();
    }

    @Override
    public PreferenceItem.ViewHolder createItemViewHolder(ViewGroup parent, int index) {
        PreferenceItem item = mItems.get(index);
        PreferenceItem.Manager manager = getManager(item);

        // No manager is registered for this item's manager id.
        if(manager == null){
            return null;
        }

        return manager.getViewHolder(parent);
    }

    @Override
    public PreferenceItem.ViewHolder getCachedViewHolder(long itemId) {
        WeakReference<PreferenceItem.ViewHolder> vhRef = mViewHoldersCache.get(itemId);

        // Null both for an item that was never bound and for one whose holder has already been
        // garbage-collected.
        return vhRef == null ? null : vhRef.get();
    }

    @Override
    public void onItemBindViewHolder(PreferenceItem.ViewHolder vh, int index) {
        PreferenceItem item = mItems.get(index);
        PreferenceItem.Manager manager = getManager(item);

        // The cache entry is written only after a successful bind, so unmanaged items are never
        // cached.
        if(manager != null) {
            manager.onBindViewHolder(vh, item);
            mViewHoldersCache.put(item.getItemId(), new WeakReference<>(vh));
        }
    }

    public static PreferencesManager createAndRegisterDefaultManagers(Context context){
        PreferencesManager manager = new PreferencesManagerImpl();

        // Example: ids 1, 2, 1 pass the first two items and throw IllegalArgumentException on the
        // third, before any manager is registered.
        ArrayList<Long> seenIds = new ArrayList<>(manager.getItemCount());
        for(PreferenceItem item : manager.getItems()) {
            if(seenIds.contains(item.getItemId())){
                // double check item ID unicity
                throw  new IllegalArgumentException();
            }
            seenIds.add(item.getItemId());
        }

        // Each default manager must report a different manager id, or the later setItemManager
        // call throws.
        manager.setItemManager(new DefaultPreferenceItemCheckboxManager(context));
        manager.setItemManager(new DefaultPreferenceItemClickableValueManager(context));
        manager.setItemManager(new DefaultPreferenceItemSelectionManager(context));

        // Set only after the id check and all three registrations have succeeded.
        PreferenceItemFactoryImpl.sPreferencesManagerWasInitialized = true;

        return manager;
    }

    /**
     * The int id is boxed to match the map's Integer keys.
     */
    private PreferenceItem.Manager getManager(int id){
        return mManagerMap.get(id);
    }

    private PreferenceItem.Manager getManager(PreferenceItem item){
        return item == null ? null : getManager(item.getManagerId());
    }

}
