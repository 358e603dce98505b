/*
 * Backs the dictionary with an EnumMap for enum keys; a null key throws NullPointerException.
 */
package com.welrotec.mobileid.sdk.highlevel.internal.utils;

import java.util.EnumMap;

public class HumanDictionaryEnumImpl<KEY extends Enum<KEY>> extends HumanDictionaryImpl<KEY> {

    public HumanDictionaryEnumImpl(Class<KEY> keyClass) {
        super(new EnumMap<KEY, DictionaryContent>(keyClass));
    }
}
