// Stand-in for com.google.android.gms.gcm.GcmNetworkManager (play-services-gcm, served by no registry): schedules periodic tasks on the main looper.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Instead of Google Play services, a Handler on the main looper: when a task is due, its service
 * is started with GcmTaskService.SERVICE_ACTION_EXECUTE_TASK and the tag, and the next run is
 * posted one period later. As in the library, scheduling a tag that is already scheduled keeps
 * the existing task. Tasks last as long as the process.
 */
public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    private static GcmNetworkManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> tags = new HashSet<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GcmNetworkManager(application);
        }
        return instance;
    }

    public synchronized void schedule(PeriodicTask task) {
        if (!tags.add(task.tag)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.startService(new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                        .setClass(context, task.service)
                        .putExtra(GcmTaskService.EXTRA_TAG, task.tag));
                handler.postDelayed(this, task.period * 1000);
            }
        }, task.period * 1000);
    }
}
