/*
 * Builds and posts one notification per broadcast, taking all its content from the intent's extras
 * named by the public keys below, so the sender and this receiver must use the same keys. The id
 * extra is both the PendingIntent's request code and the notification id. Together with the tag,
 * it lets a later broadcast with the same tag and id replace the shown reminder instead of adding
 * another.
 */
package com.syvolor.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syvolor.R;
import com.syvolor.activities.child_activities.MainActivityChild;

/**
 * Posts the reminder of a schedule event when the alarm set by MyNotificationManager goes off:
 * the event's name and its "start - end" times; a tap opens the child's home screen.
 */
public class NotificationsReceiver extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_TAG = "notification_tag";
    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_START_TIME = "event_start_time";
    public static final String EVENT_END_TIME = "event_end_time";
    public static final String NOTIFICATION_TYPE = "notification_type";
    /**
     * Epoch milliseconds shown as the notification's time; when absent, the moment of receipt is
     * used.
     */
    public static final String EVENT_START_TIME_IN_MILLIS = "event_start_time_in_millis";

    private static final String CHANNEL_ID = "event_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating an existing channel again only updates
        // its name, so this can run on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.event_reminders), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Without the extra, the id is 0, so such reminders share one slot within a tag.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        Intent openIntent = new Intent(context, MainActivityChild.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Distinct request codes keep each reminder's tap intent separate, and FLAG_UPDATE_CURRENT
        // refreshes the extras of one with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A missing start or end extra appears as the text "null" in the content line.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(intent.getStringExtra(EVENT_NAME))
                .setContentText(intent.getStringExtra(EVENT_START_TIME) + " - " + intent.getStringExtra(EVENT_END_TIME))
                .setWhen(intent.getLongExtra(EVENT_START_TIME_IN_MILLIS, System.currentTimeMillis()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // With a null tag, the notification is keyed by id alone.
        notificationManager.notify(intent.getStringExtra(NOTIFICATION_TAG), id, builder.build());
    }
}
