/*
 * Maps keys to Android string resource ids and resolves each id to text on its first translate,
 * caching that text in the entry.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import android.content.Context;
import android.content.res.Resources;

import com.welrotec.mobileid.sdk.highlevel.HumanDictionary;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;

import java.util.HashMap;
import java.util.Map;

public class HumanDictionaryImpl<KEY> implements HumanDictionary<KEY> {

    final private Map<KEY, DictionaryContent> mDictionary;

    protected HumanDictionaryImpl(Map<KEY, DictionaryContent> map) {
        // Each construction overwrites the static context shared by all entries, so ContextImpl's
        // presenter must exist before any dictionary is built.
        DictionaryContent.sContext=ContextImpl.getInstance().getPresenterImpl().getAndroidApplicationContext();
        mDictionary=map;
    }

    public HumanDictionaryImpl() {
        this(new HashMap<KEY, DictionaryContent>());
    }

    @Override
    synchronized public void add(KEY key, int id) {
        // Id 0 removes the key, after which translateToId reports 0 and translate returns null.
        if (id==0) {
            mDictionary.remove(key);
        } else {
            mDictionary.put(key, new DictionaryContent(id));
        }
    }

    @Override
    public int translateToId(KEY key) {
        DictionaryContent data=mDictionary.get(key);
        return data==null?0:data.mId;

    }

    @Override
    public String translate(KEY key) {
        DictionaryContent data=mDictionary.get(key);
        return data==null?null:data.getText();
    }

    protected static final class DictionaryContent {
        private final int mId;
        private static final String NOT_CACHED_YET=new String();
        private String mText=NOT_CACHED_YET;

        private static Context sContext;

        DictionaryContent(int id) {
            mId=id;
        }

        synchronized String getText(){ // may be null in case of lack of dictionary support
            // Compared by reference, so only the untouched initial sentinel triggers a lookup; a
            // null cached after a missing resource is kept and is not retried.
            if (NOT_CACHED_YET==mText) try {
                mText=sContext.getString(mId);
            } catch (Resources.NotFoundException ignore) {
                mText=null;
            }
            return mText;
        }
    }
}
