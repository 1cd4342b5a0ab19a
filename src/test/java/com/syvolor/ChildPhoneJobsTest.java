/*
 * Drives the child's phone through whole flows under Robolectric, against the server state the
 * base class sets up. Each test builds real activities, clicks their views, waits for the next
 * started activity or dialog, then checks both the server's State objects and what the app saved
 * in memory(). The Intent one screen started is passed into the build of the next, so each screen
 * gets the extras its predecessor set. Admin consent is given by grantAdmin, and the helpers at
 * the end build and register schedule events and return the notification manager.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.activities.child_activities.AdvancedPermissionsActivity;
import com.syvolor.activities.child_activities.ChildProtectionActivity;
import com.syvolor.activities.child_activities.ScheduleActivityChild;
import com.syvolor.activities.child_activities.MainActivityChild;
import com.syvolor.activities.child_activities.RegistrationActivityChild;
import com.syvolor.activities.global_activities.ChooseRoleActivity;
import com.syvolor.activities.global_activities.PassCodeActivity;
import com.syvolor.activities.global_activities.RequestPasswordActivity;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.activities.parent_activites.HandleChildActivationActivity;
import com.syvolor.admin.ParentalAdmin;
import com.syvolor.helpers.MyNotificationManager;
import com.syvolor.server.ScheduleRoutes;
import com.syvolor.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The child's phone, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class ChildPhoneJobsTest extends ChildPhoneTestBase {

    @Test
    public void pickChildGrantAdminAndThePhoneBecomesTheChildsDevice() {
        // Ana has no devices yet, so the registration list lets this phone be activated for her.
        State.Child ana = child("Ana");
        storeChildren(ana);
        ChooseRoleActivity role = Robolectric.buildActivity(ChooseRoleActivity.class).setup().get();
        click(role, R.id.child_button);
        // The started Intent is kept and used to build the next screen, so it carries any extras
        // the role screen set.
        Intent toRegistration = awaitStarted(role, RegistrationActivityChild.class);

        RegistrationActivityChild registration = Robolectric.buildActivity(RegistrationActivityChild.class, toRegistration).setup().get();
        // Row 0 is Ana, the only child stored.
        row(registration.findViewById(R.id.child_list), 0).performClick();
        Intent toPermissions = awaitStarted(registration, AdvancedPermissionsActivity.class);

        ActivityController<AdvancedPermissionsActivity> controller = Robolectric.buildActivity(AdvancedPermissionsActivity.class, toPermissions).setup();
        AdvancedPermissionsActivity permissions = controller.get();
        click(permissions, R.id.admin_button);
        // Robolectric only records the admin request, so the grant is made on the next line.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(permissions).getNextStartedActivity().getAction());
        grantAdmin(permissions);
        // Pausing and resuming makes the screen show the admin state again, now admin_on.
        controller.pause().resume();
        assertEquals(text(R.string.admin_on), ((TextView) permissions.findViewById(R.id.admin_status)).getText().toString());
        click(permissions, R.id.activate_button);
        awaitStarted(permissions, MainActivityChild.class);

        // One device now exists for Ana with this phone's ANDROID_ID, and the stored device model
        // holds the server's id of that device, not the phone id.
        assertEquals(1, ana.devices.size());
        assertEquals(PHONE_ID, ana.devices.get(0).deviceId);
        assertEquals(ana.devices.get(0).id, memory().getDeviceModel().getDeviceId());
        assertEquals("Ana", memory().getChildModel().getName());

        // The parent's activation screen now finds the child's device and lets the parent go on.
        HandleChildActivationActivity activation = Robolectric.buildActivity(HandleChildActivationActivity.class).setup().get();
        // The parent's screen loads the child list in the background; the button is only pressed
        // once the first child's device list has arrived.
        await(() -> memory().getChildList().get(0).getDeviceModelList() != null);
        click(activation, R.id.message_button);
        awaitStarted(activation, PassCodeActivity.class);
    }

    @Test
    public void addAChildAndDeleteOneAfterConfirming() {
        State.Child ana = child("Ana");
        storeChildren(ana);
        // Built without an Intent, unlike the first test.
        RegistrationActivityChild registration = Robolectric.buildActivity(RegistrationActivityChild.class).setup().get();
        RecyclerView list = registration.findViewById(R.id.child_list);

        click(registration, R.id.add_child_button);
        // The add button opens an AlertDialog; the latest dialog is taken to type the name into.
        AlertDialog addDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) addDialog.findViewById(R.id.child_name_edit)).setText("Marko");
        addDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Adding goes through the server, so the list is polled until it holds two rows, Ana and
        // Marko.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Marko", parent.children.get(1).name);
        assertEquals("Marko", ((TextView) row(list, 1).findViewById(R.id.child_name)).getText().toString());

        // The delete icon on row 0 targets Ana; nothing is removed until the confirm dialog's
        // positive button is pressed.
        row(list, 0).findViewById(R.id.delete_child_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(text(R.string.child_deleted_success));
        // Both the server and the phone's stored child list end with Marko alone, so deletion
        // updates memory as well.
        assertEquals(1, parent.children.size());
        assertEquals("Marko", parent.children.get(0).name);
        assertEquals(1, memory().getChildList().size());
        assertEquals("Marko", memory().getChildList().get(0).getName());
    }

    @Test
    public void homeShowsTodaysTimelineConsentAndAProtectedActionAfterThePassword() {
        // Saving the child and device models first makes the home screen open as an already
        // activated child phone.
        State.Child ana = child("Ana", PHONE_ID);
        memory().saveChildModel(model(ana));
        memory().saveDeviceModel(device(ana.devices.get(0)));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Dates use yyyy-MM-dd so they join the " HH:mm:ss" times into the event's start and end
        // strings.
        String yesterdayDate = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        String tomorrowDate = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        // Events are put straight into the server's schedule area, not through a screen.
        ScheduleRoutes schedule = server.area(ScheduleRoutes.class);
        // every day since yesterday: on today's timeline; once, tomorrow: not
        add(schedule, ana.id, event(1, "Trening", yesterdayDate + " 17:00:00", yesterdayDate + " 18:30:00", 3, 2));
        add(schedule, ana.id, event(2, "Izlet", tomorrowDate + " 09:00:00", tomorrowDate + " 12:00:00", 3, 1));

        MainActivityChild home = Robolectric.buildActivity(MainActivityChild.class).setup().get();
        RecyclerView timeline = home.findViewById(R.id.timeline_recycler);
        // Polls for the timeline to fill, then checks that it holds exactly one row: the daily
        // event, shown at its start time 17:00.
        await(() -> timeline.getAdapter().getItemCount() > 0);
        assertEquals(1, timeline.getAdapter().getItemCount());
        assertEquals("Trening", ((TextView) row(timeline, 0).findViewById(R.id.text_event_type)).getText().toString());
        assertEquals("17:00", ((TextView) row(timeline, 0).findViewById(R.id.time_child_src)).getText().toString());

        // Home stays the current activity after starting each screen, so the later clicks still
        // act on it.
        click(home, R.id.schedule_button);
        awaitStarted(home, ScheduleActivityChild.class);
        click(home, R.id.protection_button);
        awaitStarted(home, ChildProtectionActivity.class);

        click(home, R.id.protected_actions_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        Intent toPassword = awaitStarted(home, RequestPasswordActivity.class);
        // The default 0 makes the check fail if the extra is missing.
        assertEquals(RequestPasswordActivity.REQUEST_CODE_DEACTIVATION, toPassword.getIntExtra("REQUEST_ACCESS_CODE", 0));

        RequestPasswordActivity password = Robolectric.buildActivity(RequestPasswordActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(R.id.password_edit_text)).setText("Pogresna1!");
        // A wrong password gets the server's 401 and the credentials error dialog, and the screen
        // stays open for a second try.
        click(password, R.id.continue_button);
        awaitDialog(text(R.string.network_error_credencial_401));
        ((EditText) password.findViewById(R.id.password_edit_text)).setText(PASSWORD);
        click(password, R.id.continue_button);
        // With PASSWORD the screen finishes itself with RESULT_OK.
        await(password::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());

        // Activities built separately are not linked, so the result is handed to home by hand,
        // keyed by the Intent home started.
        shadowOf(home).receiveResult(toPassword, Activity.RESULT_OK, shadowOf(password).getResultIntent());
        Intent toWelcome = awaitStarted(home, WelcomeActivity.class);
        // Deactivation opens WelcomeActivity with the extra "DEACTIVATED" and removes the stored
        // device model.
        assertEquals("DEACTIVATED", toWelcome.getStringExtra("DEACTIVATED"));
        assertNull(memory().getDeviceModel());
    }

    @Test
    public void switchingDeviceAdminOffRaisesTheAlertThatOpensThePermissions() throws Exception {
        State.Child ana = child("Ana", PHONE_ID);
        memory().saveChildModel(model(ana));
        memory().saveDeviceModel(device(ana.devices.get(0)));
        // The receiver is called directly with the action the system sends when device admin is
        // switched off.
        new ParentalAdmin().onReceive(RuntimeEnvironment.getApplication(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));

        // The alert is posted under id 46.
        Notification alert = shadowOf(notificationManager()).getNotification(46);
        assertEquals(text(R.string.admin_security_title), shadowOf(alert).getContentTitle().toString());
        // Sending its content intent starts AdvancedPermissionsActivity from the application.
        alert.contentIntent.send();
        Intent toPermissions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdvancedPermissionsActivity.class.getName(), toPermissions.getComponent().getClassName());

        AdvancedPermissionsActivity permissions = Robolectric.buildActivity(AdvancedPermissionsActivity.class, toPermissions).setup().get();
        // Opened from the alert, the screen shows permissions_security_message.
        assertEquals(text(R.string.permissions_security_message), ((TextView) permissions.findViewById(R.id.permissions_message)).getText().toString());
        // Granting admin again and activating brings the child home back.
        grantAdmin(permissions);
        click(permissions, R.id.activate_button);
        awaitStarted(permissions, MainActivityChild.class);
    }

    @Test
    public void aScheduledEventReminderIsPostedByTheReceiver() throws Exception {
        // The event starts one hour, 3600000 ms, from now.
        Date start = new Date(System.currentTimeMillis() + 3600000L);
        // The 7 is the notification id read back below, and the 30 is the lead time: the alarm is
        // set 30 minutes before the start.
        new MyNotificationManager(RuntimeEnvironment.getApplication()).scheduleNotification("Trening", "17:00", "18:30", start, 7, 30, 0, 0, 1);

        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // Trigger is start minus 30 × 60000 = 1800000 ms, half an hour before the event.
        assertEquals(start.getTime() - 30 * 60000L, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent runs its receiver, which posts the reminder.
        alarm.operation.send();
        await(() -> shadowOf(notificationManager()).size() == 1);

        // The reminder is tagged with the event name and id 7; its text joins start and end with "
        // - ", and tapping it opens MainActivityChild.
        Notification reminder = shadowOf(notificationManager()).getNotification("Trening", 7);
        assertEquals("Trening", shadowOf(reminder).getContentTitle().toString());
        assertEquals("17:00 - 18:30", shadowOf(reminder).getContentText().toString());
        assertTrue(shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName().endsWith("MainActivityChild"));
    }

    /**
     * Every event built here gets notificationTime "30"; childId is left for add to set.
     */
    static ScheduleRoutes.Event event(int id, String name, String start, String end, int type, int repeat) {
        ScheduleRoutes.Event e = new ScheduleRoutes.Event();
        e.id = id;
        e.name = name;
        e.start = start;
        e.end = end;
        e.type = type;
        e.repeat = repeat;
        e.notificationTime = "30";
        return e;
    }

    /**
     * Events are keyed by id, so an event with an id already present replaces the old one.
     */
    static void add(ScheduleRoutes schedule, int childId, ScheduleRoutes.Event e) {
        e.childId = childId;
        schedule.events.put(e.id, e);
    }

    /**
     * Marks ParentalAdmin active on the shadow DevicePolicyManager, in place of the user agreeing
     * in the system dialog.
     */
    static void grantAdmin(Activity activity) {
        DevicePolicyManager devicePolicyManager = activity.getSystemService(DevicePolicyManager.class);
        shadowOf(devicePolicyManager).setActiveAdmin(new ComponentName(activity, ParentalAdmin.class));
    }

    /**
     * The application's NotificationManager, whose shadow the tests read posted notifications
     * from.
     */
    static NotificationManager notificationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }
}
