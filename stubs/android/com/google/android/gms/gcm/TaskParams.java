// Stand-in for com.google.android.gms.gcm.TaskParams (play-services-gcm, served by no registry): the task handed to GcmTaskService.onRunTask.
package com.google.android.gms.gcm;

public class TaskParams {
    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
