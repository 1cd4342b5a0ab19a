// Stand-in for com.google.android.gms.gcm.GcmTaskService (play-services-gcm, served by no registry): runs onRunTask when GcmNetworkManager starts the service.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service whose onRunTask does one scheduled task. GcmNetworkManager starts it with
 * SERVICE_ACTION_EXECUTE_TASK and the task's tag; the manifest declares the service with that
 * action. Here onRunTask runs on the thread that delivers the start (the main thread).
 */
public abstract class GcmTaskService extends Service {
    public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_TAG = "tag";

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && SERVICE_ACTION_EXECUTE_TASK.equals(intent.getAction())) {
            onRunTask(new TaskParams(intent.getStringExtra(EXTRA_TAG)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
