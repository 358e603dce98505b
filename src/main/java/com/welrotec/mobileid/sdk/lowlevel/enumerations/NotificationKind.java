/*
 * Two kinds of notification, FOREIGN and POLL_SERVER.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum NotificationKind {
    FOREIGN,
    POLL_SERVER
}
