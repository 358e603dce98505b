/*
 * Three possible outcomes of an activity: success, failure or rejection.
 */
package com.welrotec.mobileid.sdk.lowlevel.enumerations;

public enum ActivityStatus {
    SUCCESS,
    FAIL,
    REJECTED
}
