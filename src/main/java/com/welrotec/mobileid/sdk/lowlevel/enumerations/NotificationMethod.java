/*
 * Notification delivery methods; push is the only one defined.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum NotificationMethod {
    PUSH
}
