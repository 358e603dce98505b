/*
 * Maps keys to int string ids and translates keys to text.
 */
package com.welrotec.mobileid.sdk.highlevel;

public interface HumanDictionary<KEY>
{
    void add(KEY key, int stringProviderId);

    int translateToId(KEY key);

    String translate(KEY key);
}
