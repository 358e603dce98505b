package com.welrotec.mobileid.sdk.highlevel.internal.managers.base;

/**
 * Base for the default screen callbacks, holding the entity entered for a verification method.
 *
 * @param <T> the type of entity parameter when specific verification method is trigerred.
 */
public class BaseDefaultScreenCallback<T> {

    /**
     * Set by a verify call so the caller can read the entered value. Stays null until one happens
     * and is reset by cleanUp.
     */
    protected T mMethodEntity;

    public T getMethodEntity() {
        return mMethodEntity;
    }

    public void cleanUp() {
        mMethodEntity = null;
    }
}
