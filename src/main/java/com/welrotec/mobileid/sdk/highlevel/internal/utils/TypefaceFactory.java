/*
 * Caches Typefaces loaded from app assets, both by asset path and by the id of a string resource
 * whose text is that path, so each font file is loaded only once.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.util.SimpleArrayMap;

public class TypefaceFactory {
    private static final SimpleArrayMap<String, Typeface> FONT_MAP = new SimpleArrayMap<>(15);
    private static final SimpleArrayMap<Integer, Typeface> FONT_ID_MAP = new SimpleArrayMap<>(15);

    public synchronized static Typeface getTypeface(String fontfile) {
        // A null path returns null and leaves the cache unchanged.
        if (fontfile == null) {
            return null;
        } else {
            int index = FONT_MAP.indexOfKey(fontfile);

            if (index >= 0) {
                return FONT_MAP.valueAt(index);
            } else {
                AssetManager assets = ContextUtils.getAndroidContext().getAssets();
                Typeface tf = Typeface.createFromAsset(assets, fontfile);
                FONT_MAP.put(fontfile, tf);
                return tf;
            }
        }
    }

    /**
     * On the first call for an id, reads the string resource, loads or reuses the typeface cached
     * under that path, then caches it under the id too. Calling the synchronized path method
     * reenters the same class lock, which Java permits.
     */
    public synchronized static Typeface getTypeface(int fontfileId) {
        int index = FONT_ID_MAP.indexOfKey(fontfileId);

        if (index >= 0) {
            return FONT_ID_MAP.valueAt(index);
        } else {
            String fontName = ContextUtils.getString(fontfileId);
            Typeface tf = getTypeface(fontName);
            FONT_ID_MAP.put(fontfileId, tf);
            return tf;
        }
    }
}
