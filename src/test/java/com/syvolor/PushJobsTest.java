/*
 * Drives whole push and sync flows under Robolectric, each test starting from
 * parentWithChildren(), which must run first because it fills the ana, anaPhone and marko fields.
 * Push tests hand a data message to the messaging service through push(), read the posted notice
 * back by id, then follow its tapIntent() into the activities it starts. Sync tests first build
 * the parent's main screen through scheduleSync(), and each nextSyncRun() then advances the main
 * looper one period and starts the sync service. The service's answers arrive later, so each run
 * is followed by await() on the server's recorded geofence reports before any notice is read.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.syvolor.activities.child_activities.MainActivityChild;
import com.syvolor.activities.global_activities.PinCodeActivityNew;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.activities.parent_activites.MainActivityParent;
import com.syvolor.models.ChildModel;
import com.syvolor.server.LocationRoutes;
import com.syvolor.server.State;
import com.syvolor.server.SyncRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The push and background sync jobs, one each: push messages as Firebase delivers them, sync runs through the GCM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends PushTestBase {

    @Test
    public void appRequestPushOpensApplicationsForThatChildAfterPin() {
        // Stores marko first, so marko is the selected child until the PIN screen below switches
        // it.
        parentWithChildren();

        // A request_type of "0" yields the app request notice under id 100; type "1" goes to id
        // 101 instead, as PushRulesTest shows.
        push("child_name", "Ana", "request_type", "0", "request_content", "Viber", "device_id", String.valueOf(anaPhone.id));
        Notification notification = notification(100);
        assertEquals("Ana šalje zahtev", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Traži da koristi Viber aplikaciju", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap lands on WelcomeActivity, which starts the PIN screen; awaitStarted() picks up
        // that started intent so it can be built here.
        Robolectric.buildActivity(WelcomeActivity.class, tapIntent(notification)).setup();
        PinCodeActivityNew pin = Robolectric.buildActivity(PinCodeActivityNew.class, awaitStarted(PinCodeActivityNew.class)).setup().get();
        // The keys spell the PIN "2580" that parentWithChildren() stored; only after the fourth
        // digit does the main screen start.
        for (int key : new int[]{R.id.button_num_2, R.id.button_num_5, R.id.button_num_8, R.id.button_num_0}) {
            click(pin, key);
        }
        Intent main = awaitStarted(MainActivityParent.class);
        assertEquals("OPEN_APP_INTENT", main.getStringExtra("OPEN_INTENT"));
        assertEquals("Ana", main.getStringExtra("CHILD_NAME_NOTIFICATION"));
        assertEquals(String.valueOf(anaPhone.id), main.getStringExtra("CHILD_DEVICE_ID_NOTIFICATIONS"));
        // The push's device id turns the selection from marko into ana.
        assertEquals(String.valueOf(ana.id), memory().getSelectedChild().getChildId());
    }

    @Test
    public void parentReplyPushOpensChildHomeScreen() {
        // No parentWithChildren() here: only a child model whose id equals the push's target_id
        // "7" is saved.
        ChildModel child = new ChildModel();
        child.setChildId("7");
        child.setName("Ana");
        memory().saveChildModel(child);

        push("target_id", "7", "request_content", "Viber");
        Notification notification = notification(103);
        assertEquals("Odgovor roditelja", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Viber – roditelj je odgovorio na tvoj zahtev.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A parent's reply opens the child's home screen directly, with no welcome or PIN step.
        assertEquals(MainActivityChild.class.getName(), tapIntent(notification).getComponent().getClassName());
    }

    @Test
    public void syncRunReportsDeviceThatLeftGeofence() {
        parentWithChildren();
        LocationRoutes locations = server.area(LocationRoutes.class);
        // Radius 200 m around 44.8125, 20.4612; the first location is 0.0001° off in each axis,
        // about 11 m north, so inside.
        int school = locations.addGeofence(ana.id, "Škola", SCHOOL_LAT, SCHOOL_LNG, 200);
        locations.reportLocation(anaPhone.id, "44.8126", "20.4613", "2024-05-06 08:00:00");
        SyncRoutes sync = server.area(SyncRoutes.class);
        scheduleSync(RuntimeEnvironment.getApplication());

        // The first run sees the phone inside and records one report, type 1.
        nextSyncRun();
        await(() -> sync.geofenceReports().size() == 1);
        // 44.8300 is 0.0175° north of the center, roughly 1.9 km, so outside; the second run
        // records the leaving.
        locations.reportLocation(anaPhone.id, "44.8300", "20.4613", "2024-05-06 14:30:00");
        nextSyncRun();
        await(() -> sync.geofenceReports().size() == 2);

        Notification notification = notification(100);
        // Channel "105" carries leaving notices and "104" entering ones, as
        // geofenceNoticeOnlyOnEnteringOrLeaving pins.
        assertEquals("105", notification.getChannelId());
        assertEquals("Anin telefon je napustio zonu Škola", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = tapIntent(notification);
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("OPEN_LOCATION_INTENT", tap.getStringExtra("OPEN_INTENT"));
        List<SyncRoutes.GeofenceReport> reports = sync.geofenceReports();
        SyncRoutes.GeofenceReport left = reports.get(1);
        assertEquals(1, reports.get(0).type);
        assertEquals(2, left.type);
        assertEquals(school, left.geofenceId);
        assertEquals(ana.id, left.childId);
        assertEquals(anaPhone.id, left.deviceId);
        assertEquals("2024-05-06 14:30:00", left.createdAt);
    }

    @Test
    public void syncRunChecksEveryGeofenceOfTheChild() {
        // The phone at 44.8201 is about 11 m from the park center but 0.0076°, roughly 845 m, from
        // the school, so only the park may be reported.
        parentWithChildren();
        LocationRoutes locations = server.area(LocationRoutes.class);
        locations.addGeofence(ana.id, "Škola", SCHOOL_LAT, SCHOOL_LNG, 200);
        int park = locations.addGeofence(ana.id, "Park", "44.8200", "20.4700", 200);
        locations.reportLocation(anaPhone.id, "44.8201", "20.4701", "2024-05-06 16:00:00");
        SyncRoutes sync = server.area(SyncRoutes.class);
        scheduleSync(RuntimeEnvironment.getApplication());

        nextSyncRun();
        await(() -> sync.geofenceReports().size() == 1);
        assertEquals("Anin telefon je ušao u zonu Park", notification(100).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        locations.reportLocation(anaPhone.id, "44.8300", "20.4701", "2024-05-06 17:00:00");
        nextSyncRun();
        await(() -> sync.geofenceReports().size() == 2);
        assertEquals("Anin telefon je napustio zonu Park", notification(100).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The school is never reported, because the phone was never inside it.
        for (SyncRoutes.GeofenceReport report : sync.geofenceReports()) assertEquals(park, report.geofenceId);
    }

    @Test
    public void syncRunAlertsForEachDeviceOfTheChildInTheSameGeofence() {
        parentWithChildren();
        State.Device anaWatch = state().addDevice(ana, "Anin sat", "a2");
        LocationRoutes locations = server.area(LocationRoutes.class);
        int school = locations.addGeofence(ana.id, "Škola", SCHOOL_LAT, SCHOOL_LNG, 200);
        locations.reportLocation(anaPhone.id, "44.8126", "20.4613", "2024-05-06 08:00:00");
        // The watch starts outside (44.8300), so the first run reports only the phone.
        locations.reportLocation(anaWatch.id, "44.8300", "20.4613", "2024-05-06 08:00:00");
        SyncRoutes sync = server.area(SyncRoutes.class);
        scheduleSync(RuntimeEnvironment.getApplication());

        nextSyncRun();
        await(() -> sync.geofenceReports().size() == 1);
        locations.reportLocation(anaWatch.id, "44.8126", "20.4613", "2024-05-06 08:10:00");
        nextSyncRun();
        await(() -> sync.geofenceReports().size() == 2);
        // Every geofence notice reuses id 100 and replaces the last, so each text is read right
        // after its own run.
        assertEquals("Anin sat je ušao u zonu Škola", notification(100).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        locations.reportLocation(anaWatch.id, "44.8300", "20.4613", "2024-05-06 14:30:00");
        nextSyncRun();
        await(() -> sync.geofenceReports().size() == 3);
        assertEquals("Anin sat je napustio zonu Škola", notification(100).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        List<SyncRoutes.GeofenceReport> reports = sync.geofenceReports();
        assertEquals(List.of(anaPhone.id, anaWatch.id, anaWatch.id), List.of(reports.get(0).deviceId, reports.get(1).deviceId, reports.get(2).deviceId));
        for (SyncRoutes.GeofenceReport report : reports) assertEquals(school, report.geofenceId);
    }

    @Test
    public void syncRunWhoseLoginAnswers401LogsParentOutToWelcome() {
        parentWithChildren();
        // The changed server password makes the sync's login answer 401.
        state().parent(EMAIL).password = "PromenjenaLozinka1";
        scheduleSync(RuntimeEnvironment.getApplication());

        nextSyncRun();
        Intent welcome = awaitStarted(WelcomeActivity.class);
        assertEquals("DEACTIVATED_PARENT_401", welcome.getStringExtra("DEACTIVATED"));
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(memory().getParentModel());
        assertEquals("", memory().getAccessToken());

        // Showing the intent it received must end in the suspended dialog and must start no
        // further activity.
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        assertEquals(text(R.string.user_suspened), dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
