package com.welrotec.mobileid.sdk.highlevel.internal.flows.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Opens a screen from anywhere: the intent's extras (the UiId under "gto.mobileid.sdk.ui_id" and the
 * screen's arguments) are handed on to {@link MainFlowActivity}, which a running instance receives in
 * onNewIntent.
 */
public class MainFlowService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent opens nothing, but the service still stops itself below.
        if (intent != null) {
            final Intent activityIntent = new Intent(this, MainFlowActivity.class);
            if (intent.getExtras() != null) {
                activityIntent.putExtras(intent.getExtras());
            }
            // A service context needs NEW_TASK to start an activity; CLEAR_TOP with SINGLE_TOP
            // hands the intent to a running MainFlowActivity instead of stacking a new one.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activityIntent);
        }
        // Stops only if no later start request has arrived meanwhile.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
