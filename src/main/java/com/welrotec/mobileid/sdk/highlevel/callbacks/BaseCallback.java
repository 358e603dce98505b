package com.welrotec.mobileid.sdk.highlevel.callbacks;

/**
 * Sdk base callback. All methods based on callbacks must implement this interface
 */
public interface BaseCallback {
}
