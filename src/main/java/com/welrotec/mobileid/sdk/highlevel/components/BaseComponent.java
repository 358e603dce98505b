package com.welrotec.mobileid.sdk.highlevel.components;

/**
 * Sdk base view component. All view components must implement this interface.
 */
public interface BaseComponent {
}
