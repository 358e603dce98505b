/*
 * Declares server polling and the adding and removing of OperationCallback listeners, each paired
 * with a Handler.
 */
package com.welrotec.mobileid.sdk.lowlevel.operation;

import android.os.Handler;

public interface OperationManager
{
    void pollServer();

    void addCallback(OperationCallback operationCallback, Handler eventExecutorHandler);

    void removeCallback(OperationCallback operationCallback);
}
