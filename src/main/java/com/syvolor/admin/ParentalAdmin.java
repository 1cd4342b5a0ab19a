/*
 * Posts and clears an ongoing security alert as device-admin rights for the app are turned off and
 * on. When admin is disabled and a device model is stored, onDisabled posts an alert under id 46;
 * tapping it opens AdvancedPermissionsActivity with the extra from_security set. When admin is
 * enabled, onEnabled resets the breach-sent flag and cancels id 46. getAlertNotification relies on
 * mNotificationManager already being assigned, which launchSecurityNotification does before
 * calling it.
 */
package com.syvolor.admin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syvolor.R;
import com.syvolor.activities.child_activities.AdvancedPermissionsActivity;
import com.syvolor.controllers.ApplicationController;

public class ParentalAdmin extends DeviceAdminReceiver {


    /**
     * Set in launchSecurityNotification and read in getAlertNotification to register the channel
     * on Android O and later.
     */
    NotificationManager mNotificationManager;

    @Override
    public void onEnabled(Context context, Intent intent) {
        ApplicationController.getInstance().getMemoryController().setSecurityBreachSendState(false);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Parses to 46, the id that onDisabled posts under, so re-enabling admin removes the
        // alert.
        notificationManager.cancel(Integer.parseInt("46"));
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        // A null device model skips the alert entirely.
        if (ApplicationController.getInstance().getMemoryController().getDeviceModel() != null)
           launchSecurityNotification(context, "46", context.getString(R.string.admin_security_title));
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this text to the user when they ask to disable this admin.
        return "This is an optional message to warn the user about disabling.";
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
    }


    public void launchSecurityNotification(Context context, String id, String title) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alertNotification = getAlertNotification(context, title);
        // The id string must be numeric, or parseInt throws NumberFormatException.
        mNotificationManager.notify(Integer.parseInt(id), alertNotification);
    }

    public Notification getAlertNotification(Context context, String title) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, "0");
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setContentTitle(title);
        builder.setContentText(title);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(title);
        builder.setStyle(bigTextStyle);

        Intent notificationIntent = new Intent(context, AdvancedPermissionsActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("from_security", true);
        // FLAG_ONE_SHOT lets this intent fire only once; request code 542 keeps it apart from
        // other PendingIntents for the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 542, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(false);
        // Not auto-cancelled and ongoing, so tapping or swiping leaves it in place until cancelled
        // by id, as onEnabled does.
        builder.setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(
                    "0", "Notifications", importance);
            notificationChannel.setDescription("Channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            // Pattern in milliseconds: no delay, vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        return builder.build();
    }

}
