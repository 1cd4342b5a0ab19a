package com.syvolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvolor.activities.parent_activites.MainActivityParent;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.models.ChildModel;
import com.syvolor.models.ParentModel;
import com.syvolor.server.Json;
import com.syvolor.server.State;
import com.syvolor.server.StubServer.Reply;
import com.syvolor.services.MyFirebaseMessagingService;
import com.syvolor.services.ParentSyncGcmService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A parent with two children on the stand-in and on the phone; push messages and sync runs as the hosts deliver them. */
abstract class PushTestBase extends TestHost {
    static final String PIN = "2580";
    static final long SYNC_PERIOD_SECONDS = 300;

    State.Child marko;
    State.Child ana;
    State.Device anaPhone;

    /** Answers Volley has delivered (and their listeners handled) since the test began. */
    final AtomicInteger answers = new AtomicInteger();

    @Before
    public void countAnswers() {
        ApplicationController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) answers.incrementAndGet();
        });
    }

    /** The parent logged in on this phone with Marko selected, as LoginActivity and the PIN setup leave it. */
    void parentWithChildren() {
        ParentModel parent = loggedInParent(server);
        marko = state().addChild(EMAIL, "Marko");
        state().addDevice(marko, "Markov tablet", "m1");
        ana = state().addChild(EMAIL, "Ana");
        anaPhone = state().addDevice(ana, "Anin telefon", "a1");
        List<ChildModel> children = storeChildren(marko, ana);
        parent.setChildModelList(children);
        memory().saveParentModel(parent);
        memory().setSelectedChild(children.get(0));
        memory().setPassCode(PIN);
    }

    /** A data message as Firebase hands it to the service: the data pairs plus the sender's own keys. */
    static void push(String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "514293746213");
        bundle.putString("google.message_id", "0:1700000000000000%a1b2c3");
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** What a tap on the notification starts; immutable, as Android 12+ requires of it. */
    static Intent tapIntent(Notification notification) {
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The parent's main screen schedules the sync. */
    static void scheduleSync(Context context) {
        Robolectric.buildActivity(MainActivityParent.class).setup();
    }

    /**
     * Lets one period pass; the GCM stand-in then starts the sync service, which the host (here the
     * test, for Robolectric) creates and hands the start to.
     */
    static void nextSyncRun() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SYNC_PERIOD_SECONDS));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no sync run started", start);
        assertEquals(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK, start.getAction());
        Robolectric.buildService(ParentSyncGcmService.class, start).create().startCommand(0, 1);
    }

    /** Ana's geofence "Škola", 200 m around the school, and where her phone was last seen. */
    static final int SCHOOL_ID = 900;
    static final String SCHOOL_LAT = "44.8125";
    static final String SCHOOL_LNG = "20.4612";
    String anaLat = "44.8126";
    String anaLng = "20.4613";
    String anaSeenAt = "2024-05-06 08:00:00";
    /** The devices' expired_period: false once the parent's paid period is over. */
    boolean periodValid = true;

    /**
     * Ana's geofence and her phone's last location, answered as the location area's childLocations
     * answers them.
     */
    void serveChildLocations() {
        server.operation("childLocations", r -> {
            if (state().parentByToken(r.bearer()) == null) return Reply.unauthorized();
            State.Child c = state().child(Integer.parseInt(r.param("child_id")));
            List<Object> devices = new ArrayList<>();
            for (State.Device d : c.devices) {
                devices.add(Json.obj("id", d.id, "child_id", c.id, "name", d.name, "expired_period", periodValid, "lastLocations",
                        d == anaPhone ? List.of(Json.obj("latitude", anaLat, "longitude", anaLng, "time", anaSeenAt)) : List.of()));
            }
            List<Object> fences = c == ana ? List.of(Json.obj("id", SCHOOL_ID, "name", "Škola",
                    "latitude", SCHOOL_LAT, "longitude", SCHOOL_LNG, "radius", "200")) : List.of();
            return Reply.json(200, Json.obj("deactivated", 0, "data", Json.obj("children",
                    List.of(Json.obj("id", c.id, "name", c.name, "geofences", fences, "devices", devices)))));
        });
    }
}
