/*
 * Pins the single decisions the push and sync jobs rest on: what the web-request and
 * forbidden-word pushes post and open, when a geofence notice fires, and which sync answers log
 * the parent out. geofenceNotice() calls the sync service's fetchGeofences() and checkGeofences()
 * directly on one service instance, whose state carries between calls, so the same point can raise
 * a notice or not depending on the check before it. The sync tests wait on the answers counter
 * from PushTestBase, since a run's requests finish after nextSyncRun() returns.
 */
package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.LocationModel;
import com.syvolor.server.State;
import com.syvolor.server.SyncRoutes;
import com.syvolor.services.ParentSyncGcmService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the push and sync jobs rest on: which push opens what, when a geofence notice fires, when a sync logs out. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest extends PushTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Throws a NullPointerException if the key is absent, because getCharSequence() then returns
     * null.
     */
    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void webRequestAndAlertWordPushesOpenTheirScreens() {
        parentWithChildren();

        push("child_name", "Ana", "request_type", "1", "request_content", "youtube.com", "device_id", String.valueOf(anaPhone.id));
        Notification web = notification(101);
        assertEquals("Traži da otvori youtube.com veb-stranicu", text(web, Notification.EXTRA_TEXT));
        assertEquals("OPEN_WEB_INTENT", tapIntent(web).getStringExtra("OPEN_INTENT"));
        assertEquals("Ana", tapIntent(web).getStringExtra("CHILD_NAME_NOTIFICATION"));
        // get(0) holds only while this push sends the test's first broadcast.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("BROADCAST_ACTION_CHILD_REQUEST", broadcast.getAction());
        assertEquals(String.valueOf(anaPhone.id), broadcast.getStringExtra("CHILD_DEVICE_ID_NOTIFICATIONS"));

        // child_id and device_id let the notice name the child, the device and the app.
        push("forbidden_words", "[{\"keyword_id\":3,\"keyword\":\"droga\",\"child_id\":" + ana.id
                + ",\"device_id\":" + anaPhone.id + ",\"app_name\":\"Viber\"}]");
        Notification words = notification(102);
        assertEquals("Upozorenje na reči", text(words, Notification.EXTRA_TITLE));
        assertEquals("Dete je upotrebilo zabranjenu reč: \"droga(Dete: Ana, Uređaj: Anin telefon, Aplikacija: Viber)\"",
                text(words, Notification.EXTRA_TEXT));
        Intent tap = tapIntent(words);
        assertEquals("OPEN_KEYWORD_INTENT", tap.getStringExtra("OPEN_INTENT"));
        // Default 0 is returned when the extra is missing, which would fail against ana.id.
        assertEquals(ana.id, tap.getIntExtra("CHILD_ID_THET_CONTAINS_KEYWORD", 0));
        assertEquals("Ana", tap.getStringExtra("CHILD_NAME_NOTIFICATION"));
    }

    @Test
    public void geofenceNoticeOnlyOnEnteringOrLeaving() throws JSONException {
        parentWithChildren();
        // One service instance for every check below, so each result depends on the one before it.
        ParentSyncGcmService sync = Robolectric.setupService(ParentSyncGcmService.class);

        // Outside and never inside: nothing to report. The sequence then goes enter (104), stay
        // in, leave (105), stay out, re-enter (104).
        assertNull(geofenceNotice(sync, "44.8300"));
        assertEquals("104", geofenceNotice(sync, "44.8126"));
        assertNull(geofenceNotice(sync, "44.8127"));
        assertEquals("105", geofenceNotice(sync, "44.8300"));
        assertNull(geofenceNotice(sync, "44.8310"));
        assertEquals("104", geofenceNotice(sync, "44.8126"));
    }

    /** The channel of the geofence notice that this latitude of Ana's phone raises, or null; checked as a sync run checks it. */
    private String geofenceNotice(ParentSyncGcmService sync, String latitude) throws JSONException {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        LocationModel location = new LocationModel();
        location.setLat(latitude);
        location.setLng(SCHOOL_LNG);
        location.setTime(anaSeenAt);
        DeviceModel phone = new DeviceModel();
        phone.setName(anaPhone.name);
        phone.setDeviceId(anaPhone.id);
        phone.setChildId(ana.id);
        phone.setLocationsList(List.of(location));
        // Same JSON shape a sync run hands over; the radius is a string.
        sync.fetchGeofences(new JSONObject().put("geofences", new JSONArray().put(new JSONObject().put("id", SCHOOL_ID)
                .put("name", "Škola").put("latitude", SCHOOL_LAT).put("longitude", SCHOOL_LNG).put("radius", "200"))));
        sync.checkGeofences(location, phone);
        Notification notice = notification(100);
        // Null only means no notice here because the helper cancels every notice first.
        return notice == null ? null : notice.getChannelId();
    }

    @Test
    public void loginRefusedWith403LogsOutOtherRefusalsDoNot() {
        parentWithChildren();
        State.Parent parent = state().parent(EMAIL);
        scheduleSync(app);

        // With no trial days left the login is refused but the parent stays logged in.
        parent.trialDaysLeft = 0;
        nextSyncRun();
        await(() -> answers.get() >= 1);
        assertNotNull(memory().getParentModel());
        assertNull(shadowOf(app).getNextStartedActivity());

        parent.trialDaysLeft = 30;
        // Trial restored, suspension alone answers 403, which logs out.
        parent.suspended = true;
        nextSyncRun();
        Intent welcome = awaitStarted(WelcomeActivity.class);
        assertEquals("DEACTIVATED_PARENT_403", welcome.getStringExtra("DEACTIVATED"));
        assertEquals(text(R.string.user_suspened), welcome.getStringExtra("DEACTIVATED_PARENT_MESSAGE"));
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(memory().getParentModel());
        // The 403 logout also clears the stored PIN.
        assertNull(memory().getPassCode());
    }

    @Test
    public void expiredPeriodLogsParentOut() {
        parentWithChildren();
        // Makes serveChildLocations answer expired_period false for every device; the login itself
        // still succeeds.
        periodValid = false;
        serveChildLocations();
        scheduleSync(app);

        nextSyncRun();
        Intent welcome = awaitStarted(WelcomeActivity.class);
        assertEquals("DEACTIVATED_PARENT_401", welcome.getStringExtra("DEACTIVATED"));
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(memory().getParentModel());
    }

    @Test
    public void syncRunRefreshesChildrenResendsTokenAndWarnsOnce() {
        parentWithChildren();
        marko.name = "Mare";
        // Two trial days left triggers the payment notice, id 123123.
        state().parent(EMAIL).trialDaysLeft = 2;
        memory().setSubscriptionToken("gps-kupovina-1");
        scheduleSync(app);

        // the subscription token, the login and one location request per child
        nextSyncRun();
        await(() -> answers.get() >= 4);
        assertEquals("", memory().getSubscriptionToken());
        assertEquals("gps-kupovina-1", server.area(SyncRoutes.class).subscriptionToken(state().parent(EMAIL)));
        assertEquals("Mare", memory().getChildList().get(0).getName());
        assertEquals(text(R.string.payment_notification_text), text(notification(123123), Notification.EXTRA_TEXT));
        assertEquals("Telefon deteta Ana se duže vreme nije javio. Proverite da li je uključen i povezan na internet.",
                text(notification(123456), Notification.EXTRA_TEXT));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        nextSyncRun();
        // Three more answers (login plus two children): the token was cleared after the first run,
        // so it is not sent again.
        await(() -> answers.get() >= 7);
        // Neither warning is posted again on the second run.
        assertNull(notification(123123));
        assertNull(notification(123456));
    }
}
