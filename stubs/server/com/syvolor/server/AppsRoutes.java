// Stand-in for the app's backend: the applications requests (a child's apps per device, blocking apps and categories, time limits, the child's app requests).
package com.syvolor.server;

import com.syvolor.server.State.Child;
import com.syvolor.server.State.Device;
import com.syvolor.server.State.Parent;
import com.syvolor.server.StubServer.Reply;
import com.syvolor.server.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The apps each child's phone reported, the categories blocked per device and the child's pending
 * app requests. Tests seed them in-process as a child's phone would report them (installApp,
 * requestApp); every operation needs the token of the parent whose child it concerns.
 */
public final class AppsRoutes {

    /** An app installed on a child's device. */
    public static final class App {
        public final int id;
        public final Device device;
        public final String name;
        public final String pkg;
        /** null = the phone reported none. */
        public final String category;
        /** 0 follows its category, 1 allowed, 2 blocked, 3 hours a day, 4 time interval. */
        public int status;
        /** The chosen days, 1 = Monday … 7 = Sunday (status 3 and 4). */
        public List<Integer> days = new ArrayList<>();
        public int hours;
        /** "HH:mm" */
        public String startTime;
        public String endTime;

        App(int id, Device device, String name, String pkg, String category) {
            this.id = id;
            this.device = device;
            this.name = name;
            this.pkg = pkg;
            this.category = category;
        }

        Map<String, Object> json() {
            List<Object> schedule = new ArrayList<>();
            if (status == 3 || status == 4) {
                schedule.add(Json.obj(
                        "start_time", status == 4 ? startTime + ":00" : null,
                        "end_time", status == 4 ? endTime + ":00" : null,
                        "allowed_time", status == 3 ? String.format("%02d:00", hours) : null,
                        "days", Json.write(days)));
            }
            // Names go out as the backend writes them, spaces as "-" and "&" as "*"; the app turns them back.
            return Json.obj("name", name.replace(" ", "-").replace("&", "*"), "unique_id", pkg, "status", status,
                    "name_of_category", category, "schedule", schedule);
        }
    }

    /** A child's request to use an app of one of its devices. */
    public static final class AppRequest {
        public final int id;
        public final App app;

        AppRequest(int id, App app) {
            this.id = id;
            this.app = app;
        }
    }

    private final State state;
    private final List<App> apps = new ArrayList<>();
    /** Blocked category names by device id. */
    private final Map<Integer, Set<String>> forbidden = new HashMap<>();
    private final List<AppRequest> requests = new ArrayList<>();

    private AppsRoutes(State state) {
        this.state = state;
    }

    static void register(StubServer s) {
        AppsRoutes a = s.addArea(new AppsRoutes(s.state()));
        s.operation("childApplications", a::childApplications);
        s.operation("setApplicationStatus", a::setApplicationStatus);
        s.operation("setCategoryStatus", a::setCategoryStatus);
        s.operation("setTimeLimitation", a::setTimeLimitation);
        s.operation("answerRequest", a::answerRequest);
    }

    /** The child's phone reports an installed app (status 0: it follows its category). */
    public App installApp(Device device, String name, String pkg, String category) {
        synchronized (state) {
            App app = new App(state.nextId(), device, name, pkg, category);
            apps.add(app);
            return app;
        }
    }

    /** The child asks, from its phone, to use this app. */
    public AppRequest requestApp(App app) {
        synchronized (state) {
            AppRequest request = new AppRequest(state.nextId(), app);
            requests.add(request);
            return request;
        }
    }

    public App app(Device device, String pkg) {
        synchronized (state) {
            for (App app : apps) {
                if (app.device == device && app.pkg.equals(pkg)) return app;
            }
            return null;
        }
    }

    public boolean isForbidden(Device device, String category) {
        synchronized (state) {
            return forbidden(device).contains(category);
        }
    }

    /** The requests not answered yet. */
    public List<AppRequest> pendingRequests() {
        synchronized (state) {
            return new ArrayList<>(requests);
        }
    }

    private Set<String> forbidden(Device device) {
        return forbidden.computeIfAbsent(device.id, id -> new LinkedHashSet<>());
    }

    /** A category is blocked once all its apps are, and no longer once all are allowed. */
    private void settle(Device device, String category) {
        if (category == null) return;
        boolean allBlocked = true, allAllowed = true;
        for (App app : apps) {
            if (app.device != device || !category.equals(app.category)) continue;
            allBlocked &= app.status == 2;
            allAllowed &= app.status == 1;
        }
        if (allBlocked) forbidden(device).add(category);
        if (allAllowed) forbidden(device).remove(category);
    }

    private static Reply error(int status, String message) {
        return Reply.json(status, Json.obj("message", message));
    }

    private static Reply data(String operation, Object value) {
        return Reply.json(200, Json.obj("data", Json.obj(operation, value)));
    }

    /** The device of device_id when it belongs to a child of the token's parent, else null. */
    private Device ownDevice(Request r) {
        Parent p = state.parentByToken(r.bearer());
        Device d = r.param("device_id") == null || !r.param("device_id").matches("\\d+") ? null
                : state.device(Integer.parseInt(r.param("device_id")));
        return p == null || d == null || d.child.parent != p ? null : d;
    }

    /** child_id: every device with its apps and blocked categories, and the pending requests. */
    Reply childApplications(Request r) {
        if (state.parentByToken(r.bearer()) == null) return Reply.unauthorized();
        String id = r.param("child_id");
        Child c = id == null || !id.matches("\\d+") ? null : state.ownChild(r.bearer(), id);
        if (c == null) return error(404, "Dete ne postoji.");
        List<Object> devices = new ArrayList<>();
        List<Object> pending = new ArrayList<>();
        for (Device d : c.devices) {
            List<Object> list = new ArrayList<>();
            for (App app : apps) {
                if (app.device == d) list.add(app.json());
            }
            List<Object> categories = new ArrayList<>();
            for (String category : forbidden(d)) categories.add(Json.obj("category", category));
            devices.add(Json.obj("id", d.id, "name", d.name, "forbidden_categories", categories, "applications", list));
        }
        for (AppRequest q : requests) {
            if (q.app.device.child == c) {
                pending.add(Json.obj("id", q.id, "timezone", null, "name_of_application", q.app.name,
                        "unique_of_application", q.app.pkg, "app_id", q.app.id, "device_id", q.app.device.id));
            }
        }
        return data("children", List.of(Json.obj("devices", devices, "requests", pending)));
    }

    /** device_id, app_package, status (1 allow, 2 block). */
    Reply setApplicationStatus(Request r) {
        Device d = ownDevice(r);
        App app = d == null ? null : app(d, String.valueOf(r.param("app_package")));
        if (app == null) return error(404, "Aplikacija ne postoji.");
        String status = r.param("status");
        if (!"1".equals(status) && !"2".equals(status)) return error(422, "Nepoznat status.");
        app.status = Integer.parseInt(status);
        settle(d, app.category);
        return data("setApplicationStatus", Json.obj("status", app.status));
    }

    /** device_id, name_of_category, status (1 block, 0 unblock): every app of the category follows. */
    Reply setCategoryStatus(Request r) {
        Device d = ownDevice(r);
        if (d == null) return error(404, "Uređaj ne postoji.");
        String category = r.param("name_of_category");
        String status = r.param("status");
        if (!"1".equals(status) && !"0".equals(status)) return error(422, "Nepoznat status.");
        boolean block = "1".equals(status);
        if (block) forbidden(d).add(category);
        else forbidden(d).remove(category);
        for (App app : apps) {
            if (app.device == d && category != null && category.equals(app.category)) app.status = block ? 2 : 1;
        }
        return data("setCategoryStatus", Json.obj("status", block ? 1 : 0));
    }

    /** device_id, app_package, type (3 hours a day, 4 interval), days ([1,3]), hours, start_time, end_time ("HH:mm"). */
    Reply setTimeLimitation(Request r) {
        Device d = ownDevice(r);
        App app = d == null ? null : app(d, String.valueOf(r.param("app_package")));
        if (app == null) return error(404, "Aplikacija ne postoji.");
        String type = r.param("type"), hours = r.param("hours"), days = r.param("days");
        String start = r.param("start_time"), end = r.param("end_time");
        if (!"3".equals(type) && !"4".equals(type)) return error(422, "Nepoznata vrsta ograničenja.");
        if (days == null || !days.matches("\\[[1-7](,[1-7])*]")) return error(422, "Izaberite bar jedan dan.");
        if ("3".equals(type) && (hours == null || !hours.matches("\\d{1,2}") || Integer.parseInt(hours) < 1 || Integer.parseInt(hours) > 23)) {
            return error(422, "Broj sati mora biti od 1 do 23.");
        }
        String time = "([01]\\d|2[0-3]):[0-5]\\d";
        if ("4".equals(type) && (start == null || end == null || !start.matches(time) || !end.matches(time) || start.compareTo(end) >= 0)) {
            return error(422, "Početak mora biti pre kraja.");
        }
        app.status = Integer.parseInt(type);
        app.days = new ArrayList<>();
        for (String day : days.substring(1, days.length() - 1).split(",")) app.days.add(Integer.parseInt(day));
        if (app.status == 3) app.hours = Integer.parseInt(hours);
        else {
            app.startTime = start;
            app.endTime = end;
        }
        settle(d, app.category);
        return data("setTimeLimitation", Json.obj("status", app.status));
    }

    /** request_id, is_blocked (the app's state before: true = allow it now, false = block it). */
    Reply answerRequest(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) return Reply.unauthorized();
        AppRequest found = null;
        for (AppRequest q : requests) {
            if (String.valueOf(q.id).equals(r.param("request_id")) && q.app.device.child.parent == p) found = q;
        }
        if (found == null) return error(404, "Zahtev ne postoji.");
        found.app.status = "true".equals(r.param("is_blocked")) ? 1 : 2;
        settle(found.app.device, found.app.category);
        requests.remove(found);
        return data("answerRequest", Json.obj("id", found.id));
    }
}
