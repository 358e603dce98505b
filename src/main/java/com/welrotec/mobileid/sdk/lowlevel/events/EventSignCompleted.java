package com.welrotec.mobileid.sdk.lowlevel.events;

/**
 * This event informs the UI that sign procedure is complete.<br>
 * If operation has been unsuccessful the containing Result object should be parsed for error message.
 */
public interface EventSignCompleted extends EventCompleted {
}
