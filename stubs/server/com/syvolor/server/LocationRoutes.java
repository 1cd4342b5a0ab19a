// Stand-in for the app's backend: the location requests (the locations the children's phones report, and the geofences).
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

/**
 * Each device's reported locations and each child's geofences. The phones' reports come in
 * through reportLocation (in-process), as a child's phone would send them.
 */
public final class LocationRoutes {

    public static final class Geofence {
        public final int id;
        public final int childId;
        public String name;
        public String latitude;
        public String longitude;
        public int radius;

        Geofence(int id, int childId) {
            this.id = id;
            this.childId = childId;
        }

        Map<String, Object> json() {
            return Json.obj("id", id, "name", name, "latitude", latitude, "longitude", longitude,
                    "radius", String.valueOf(radius));
        }
    }

    private final State state;
    /** By device id, in the order reported. */
    private final Map<Integer, List<Map<String, Object>>> locations = new HashMap<>();
    private final List<Geofence> geofences = new ArrayList<>();

    private LocationRoutes(State state) {
        this.state = state;
    }

    static void register(StubServer s) {
        LocationRoutes l = s.addArea(new LocationRoutes(s.state()));
        s.operation("childLocations", l::childLocations);
        s.operation("createGeofence", l::createGeofence);
        s.operation("updateGeofence", l::updateGeofence);
        s.operation("deleteGeofence", l::deleteGeofence);
    }

    /** A location the device's phone reports; time "yyyy-MM-dd HH:mm:ss" (server time). */
    public void reportLocation(int deviceId, String latitude, String longitude, String time) {
        synchronized (state) {
            if (state.device(deviceId) == null) throw new IllegalArgumentException("no device " + deviceId);
            locations.computeIfAbsent(deviceId, id -> new ArrayList<>())
                    .add(Json.obj("latitude", latitude, "longitude", longitude, "time", time));
        }
    }

    /** A geofence made earlier (as createGeofence makes it); returns its id. */
    public int addGeofence(int childId, String name, String latitude, String longitude, int radius) {
        synchronized (state) {
            return store(new Geofence(state.nextId(), childId), name, latitude, longitude, radius).id;
        }
    }

    /** The child's geofences as stored now. */
    public List<Geofence> geofences(int childId) {
        synchronized (state) {
            List<Geofence> list = new ArrayList<>();
            for (Geofence g : geofences) if (g.childId == childId) list.add(g);
            return list;
        }
    }

    /** operation=childLocations, child_id: the child's geofences and each device's reported locations. */
    Reply childLocations(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) return Reply.unauthorized();
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return noChild();
        List<Object> fences = new ArrayList<>();
        for (Geofence g : geofences(c.id)) fences.add(g.json());
        List<Object> devices = new ArrayList<>();
        for (Device d : c.devices) {
            // expired_period and the top-level deactivated are read by the parent's background sync
            devices.add(Json.obj("id", d.id, "child_id", c.id, "name", d.name, "expired_period", !p.trialEnded(),
                    "lastLocations", locations.getOrDefault(d.id, List.of())));
        }
        return Reply.json(200, Json.obj("deactivated", p.deactivated ? 1 : 0, "data", Json.obj("children",
                List.of(Json.obj("id", c.id, "name", c.name, "geofences", fences, "devices", devices)))));
    }

    /** operation=createGeofence, child_id, name, latitude, longitude, radius (metres). */
    Reply createGeofence(Request r) {
        if (state.parentByToken(r.bearer()) == null) return Reply.unauthorized();
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return noChild();
        String error = invalid(r);
        if (error != null) return Reply.json(422, Json.obj("message", error));
        Geofence g = store(new Geofence(state.nextId(), c.id), r.param("name"), r.param("latitude"),
                r.param("longitude"), Integer.parseInt(r.param("radius")));
        return Reply.json(200, Json.obj("data", Json.obj("createGeofence", g.json())));
    }

    /** operation=updateGeofence, geofence_id, child_id, name, latitude, longitude, radius. */
    Reply updateGeofence(Request r) {
        if (state.parentByToken(r.bearer()) == null) return Reply.unauthorized();
        Geofence g = geofence(r);
        if (g == null) return noGeofence();
        String error = invalid(r);
        if (error != null) return Reply.json(422, Json.obj("message", error));
        store(g, r.param("name"), r.param("latitude"), r.param("longitude"), Integer.parseInt(r.param("radius")));
        return Reply.json(200, Json.obj("data", Json.obj("updateGeofence", g.json())));
    }

    /** operation=deleteGeofence, geofence_id, child_id: answers with the deleted geofence. */
    Reply deleteGeofence(Request r) {
        if (state.parentByToken(r.bearer()) == null) return Reply.unauthorized();
        Geofence g = geofence(r);
        if (g == null) return noGeofence();
        geofences.remove(g);
        return Reply.json(200, Json.obj("data", Json.obj("deleteGeofence", g.json())));
    }

    private Geofence store(Geofence g, String name, String latitude, String longitude, int radius) {
        g.name = name.trim();
        g.latitude = latitude;
        g.longitude = longitude;
        g.radius = radius;
        if (!geofences.contains(g)) geofences.add(g);
        return g;
    }

    /** The error message for a bad name, point or radius, or null. */
    private static String invalid(Request r) {
        String name = r.param("name");
        if (name == null || name.trim().isEmpty()) return "Naziv zone je obavezan.";
        try {
            double lat = Double.parseDouble(r.param("latitude"));
            double lng = Double.parseDouble(r.param("longitude"));
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return "Koordinate zone nisu ispravne.";
        } catch (NumberFormatException | NullPointerException e) {
            return "Koordinate zone nisu ispravne.";
        }
        try {
            if (Integer.parseInt(r.param("radius")) <= 0) return "Radijus zone nije ispravan.";
        } catch (NumberFormatException e) {
            return "Radijus zone nije ispravan.";
        }
        return null;
    }

    /** The geofence geofence_id of the caller's child child_id, or null. */
    private Geofence geofence(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return null;
        for (Geofence g : geofences) {
            if (g.childId == c.id && String.valueOf(g.id).equals(r.param("geofence_id"))) return g;
        }
        return null;
    }

    private static Reply noChild() {
        return Reply.json(404, Json.obj("message", "Dete ne postoji."));
    }

    private static Reply noGeofence() {
        return Reply.json(404, Json.obj("message", "Zona ne postoji."));
    }
}
