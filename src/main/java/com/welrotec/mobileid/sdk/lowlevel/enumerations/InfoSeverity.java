/*
 * Severity levels for information messages: info, warning and error.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum InfoSeverity {
    INFO,
    WARNING,
    ERROR
}
