package com.welrotec.mobileid.sdk.highlevel.internal.dialogs;

/**
 * DialogId is introduced to keep track of Dialogs for rotation purpose.
 * Any modifications or new additions should be checked against the instance state restore logic in DialogManager.
 */
public enum DialogId {

    /**
     * Stored in saved state by DialogManager, which reopens it through
     * MainFlowActivity.showDialog.
     */
    COMMON, ABORT, PREFERENCE, RESET

}
