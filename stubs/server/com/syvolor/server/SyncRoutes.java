// Stand-in for the app's backend: the requests of the parent's background sync (geofence reports, the subscription token); its login is AccountRoutes' /api/login.
package com.syvolor.server;

import com.syvolor.server.State.Child;
import com.syvolor.server.State.Device;
import com.syvolor.server.State.Parent;
import com.syvolor.server.StubServer.Reply;
import com.syvolor.server.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The geofence entries and exits the parents' phones report, and the parents' Play subscription tokens. */
public final class SyncRoutes {

    /** A device entered (type 1) or left (type 2) a geofence at createdAt ("yyyy-MM-dd HH:mm:ss"). */
    public static final class GeofenceReport {
        public final int id;
        public final int geofenceId;
        public final int childId;
        public final int deviceId;
        public final int type;
        public final String createdAt;

        GeofenceReport(int id, int geofenceId, int childId, int deviceId, int type, String createdAt) {
            this.id = id;
            this.geofenceId = geofenceId;
            this.childId = childId;
            this.deviceId = deviceId;
            this.type = type;
            this.createdAt = createdAt;
        }
    }

    private final State state;
    private final List<GeofenceReport> reports = new ArrayList<>();
    /** The last subscription token each parent (by id) sent. */
    private final Map<Integer, String> subscriptionTokens = new HashMap<>();

    private SyncRoutes(State state) {
        this.state = state;
    }

    static void register(StubServer s) {
        SyncRoutes r = s.addArea(new SyncRoutes(s.state()));
        s.operation("addGeofenceNotification", r::addGeofenceNotification);
        s.path("/api/subscription", r::subscription);
    }

    /** The reports received, oldest first. */
    public List<GeofenceReport> geofenceReports() {
        synchronized (state) {
            return new ArrayList<>(reports);
        }
    }

    /** The subscription token the parent sent last, or null. */
    public String subscriptionToken(Parent p) {
        synchronized (state) {
            return subscriptionTokens.get(p.id);
        }
    }

    /** operation=addGeofenceNotification, geofence_id, child_id, device_id, type (1 entered, 2 left), created_at. */
    Reply addGeofenceNotification(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) return Reply.unauthorized();
        Child c;
        Device d;
        int geofenceId;
        int type;
        try {
            c = state.child(Integer.parseInt(r.param("child_id")));
            d = state.device(Integer.parseInt(r.param("device_id")));
            geofenceId = Integer.parseInt(r.param("geofence_id"));
            type = Integer.parseInt(r.param("type"));
        } catch (NumberFormatException e) {
            return Reply.json(422, Json.obj("message", "Neispravan zahtev."));
        }
        if (c == null || c.parent != p || d == null || d.child != c) {
            return Reply.json(404, Json.obj("message", "Uređaj ne postoji."));
        }
        if (type != 1 && type != 2) {
            return Reply.json(422, Json.obj("message", "Nepoznata vrsta obaveštenja."));
        }
        GeofenceReport report = new GeofenceReport(state.nextId(), geofenceId, c.id, d.id, type, r.param("created_at"));
        reports.add(report);
        return Reply.json(200, Json.obj("data", Json.obj("addGeofenceNotification", Json.obj("id", report.id))));
    }

    /** /api/subscription, subscription_token, payment_state ("1" = paid): the Play purchase of the signed-in parent. */
    Reply subscription(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) return Reply.unauthorized();
        String token = r.param("subscription_token");
        if (token == null || token.isEmpty() || !"1".equals(r.param("payment_state"))) {
            return Reply.json(422, Json.obj("message", "Pretplata nije plaćena."));
        }
        subscriptionTokens.put(p.id, token);
        return Reply.json(200, Json.obj("message", "Pretplata je zabeležena."));
    }
}
