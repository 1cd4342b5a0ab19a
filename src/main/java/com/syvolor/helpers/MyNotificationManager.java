/*
 * Schedules or cancels a one-shot wake-up alarm that broadcasts an event's details to
 * NotificationsReceiver, then makes sure that receiver component is enabled so the broadcast can
 * be delivered.
 */
package com.syvolor.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.syvolor.receivers.NotificationsReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class MyNotificationManager {
    private Context context;

    public MyNotificationManager(Context context) {
        this.context = context;
    }

    public void scheduleNotification(String eventName,String startTime,String endTime,Date date, int identifyBy, int minutes, int delete, int disable,int notificationType) {
        // Fire the notification the given number of minutes before the date.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Moves the trigger earlier by the lead time, e.g. an event at 10:00 with minutes 15 fires
        // at 9:45; the shifted time is also sent as EVENT_START_TIME_IN_MILLIS.
        c.add(Calendar.MINUTE, -minutes);

        Intent intent = new Intent(context, NotificationsReceiver.class);
        intent.putExtra(NotificationsReceiver.NOTIFICATION_ID, identifyBy);
        intent.putExtra(NotificationsReceiver.NOTIFICATION_TAG, eventName);
        intent.putExtra(NotificationsReceiver.EVENT_NAME, eventName);
        intent.putExtra(NotificationsReceiver.EVENT_START_TIME, startTime);
        intent.putExtra(NotificationsReceiver.EVENT_END_TIME, endTime);
        intent.putExtra(NotificationsReceiver.NOTIFICATION_TYPE,notificationType);
        intent.putExtra(NotificationsReceiver.EVENT_START_TIME_IN_MILLIS, c.getTimeInMillis());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // identifyBy is the request code, so a later call with the same id matches this
        // PendingIntent; FLAG_UPDATE_CURRENT replaces its extras, and a new alarm overwrites the
        // previous one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, identifyBy, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancelling happens only when delete and disable are both 1; any other combination
        // schedules the alarm.
        if (delete == 1 && disable == 1) {
            pendingIntent.cancel();
            Objects.requireNonNull(alarmManager).cancel(pendingIntent);
        } else {
            // RTC_WAKEUP reads the time as wall-clock millis and wakes the device; requireNonNull
            // throws if the alarm service is unavailable.
            Objects.requireNonNull(alarmManager).set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        }

        /* Make sure the notifications receiver is enabled. */
        ComponentName receiver = new ComponentName(context, NotificationsReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Runs on both paths, including after a cancel; DONT_KILL_APP keeps the running process
        // alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


}
