// Stand-in for the app's backend: the schedule requests (a child's events, their creation, change and deletion, the school settings).
package com.syvolor.server;

import com.syvolor.server.State.Child;
import com.syvolor.server.StubServer.Reply;
import com.syvolor.server.StubServer.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events are kept per child; times come as "yyyy-MM-dd HH:mm" and go back with seconds. A data
 * operation for a child not of the logged-in parent answers 401; a refused event answers 200 with
 * "errors" and no "data".
 */
public final class ScheduleRoutes {

    /** One event of a child's schedule. */
    public static final class Event {
        public int id;
        public int childId;
        public String name;
        /** 1 school, 2 homework, 3 activity, 4 reminder, 5 sleep, 6 application. */
        public int type;
        /** School: 1 and 2 the alternating weeks' shifts, 3 every week; 0 otherwise. */
        public int shift;
        /** 1 (or 0) once, 2 daily, 3 weekly, 4 monthly. */
        public int repeat;
        public int notificationStatus;
        /** "1970-01-01 HH:mm": the minutes before the start as a clock time. */
        public String notificationTime;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String start;
        public String end;

        Map<String, Object> json() {
            return Json.obj("id", id, "name", name, "start_time", start, "end_time", end, "notification_status", notificationStatus,
                    "notification_time", notificationTime, "shift", String.valueOf(shift), "type", String.valueOf(type),
                    "repeat", String.valueOf(repeat));
        }
    }

    private final State state;
    /** By id, in the order they were made. */
    public final Map<Integer, Event> events = new LinkedHashMap<>();
    /** By child id: 0 = school on, 1 = off (holidays). */
    public final Map<Integer, Integer> schoolState = new HashMap<>();
    /** By child id: 1 = the two shifts' weeks are swapped. */
    public final Map<Integer, Integer> weekSwitch = new HashMap<>();

    private ScheduleRoutes(State state) {
        this.state = state;
    }

    static void register(StubServer s) {
        ScheduleRoutes a = s.addArea(new ScheduleRoutes(s.state()));
        s.operation("childSchedule", a::schedule);
        // GlobalUrls.CHILD_MAIN_SCREEN and SCHEDULE_GET_EVENTS_URL: the child's home reads the same schedule
        s.path("/prod/getschedule", a::schedule);
        s.operation("createEvent", a::createEvent);
        s.operation("updateEvent", a::updateEvent);
        s.operation("deleteEvent", a::deleteEvent);
        s.path("/prod/schedulesettings", a::settings);
    }

    /** operation=childSchedule, child_id: the child's school settings and events. */
    Reply schedule(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) {
            return Reply.unauthorized();
        }
        List<Object> list = new ArrayList<>();
        for (Event e : events.values()) {
            if (e.childId == c.id) list.add(e.json());
        }
        return Reply.json(200, Json.obj("data", Json.obj("children", List.of(Json.obj(
                "week_switch", weekSwitch.getOrDefault(c.id, 0),
                "school_state", schoolState.getOrDefault(c.id, 0),
                "events", list)))));
    }

    /** operation=createEvent, child_id, name, type, shift, notification_status, repeat, notification_time, start_time, end_time. */
    Reply createEvent(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) {
            return Reply.unauthorized();
        }
        Event e = new Event();
        String error = fill(e, r);
        if (error != null) {
            return refused(error);
        }
        e.id = state.nextId();
        e.childId = c.id;
        events.put(e.id, e);
        return Reply.json(200, Json.obj("data", Json.obj("createEvent", Json.obj("id", e.id))));
    }

    /** operation=updateEvent, event_id and the fields of createEvent. */
    Reply updateEvent(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) {
            return Reply.unauthorized();
        }
        Event e = event(c, r.param("event_id"));
        if (e == null) {
            return refused("Događaj ne postoji.");
        }
        Event changed = new Event();
        String error = fill(changed, r);
        if (error != null) {
            return refused(error);
        }
        changed.id = e.id;
        changed.childId = c.id;
        events.put(e.id, changed);
        return Reply.json(200, Json.obj("data", Json.obj("updateEvent", Json.obj("id", e.id))));
    }

    /** operation=deleteEvent, event_id, child_id. */
    Reply deleteEvent(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) {
            return Reply.unauthorized();
        }
        Event e = event(c, r.param("event_id"));
        if (e == null) {
            return refused("Događaj ne postoji.");
        }
        events.remove(e.id);
        return Reply.json(200, Json.obj("data", Json.obj("deleteEvent", Json.obj("id", e.id))));
    }

    /** /prod/schedulesettings, form CHILD_UNIQUE_ID, PARENT_UNIQUE_ID, SCHOOL_STATE and WEEK_SWITCH ("0"/"1"). */
    Reply settings(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("CHILD_UNIQUE_ID"));
        if (c == null || !String.valueOf(c.parent.id).equals(r.param("PARENT_UNIQUE_ID"))) {
            // 11: authentication
            return Reply.json(200, Json.obj("SUCCESS", false, "ERROR_ID", "11"));
        }
        String school = r.param("SCHOOL_STATE"), weeks = r.param("WEEK_SWITCH");
        if (!"0".equals(school) && !"1".equals(school) || !"0".equals(weeks) && !"1".equals(weeks)) {
            // 10: parameters
            return Reply.json(200, Json.obj("SUCCESS", false, "ERROR_ID", "10"));
        }
        schoolState.put(c.id, Integer.parseInt(school));
        weekSwitch.put(c.id, Integer.parseInt(weeks));
        return Reply.json(200, Json.obj("SUCCESS", true));
    }

    /** Reads the event fields of the request into e; the reason it is refused, or null. */
    private static String fill(Event e, Request r) {
        try {
            e.name = r.param("name");
            e.type = Integer.parseInt(r.param("type"));
            e.shift = Integer.parseInt(r.param("shift"));
            e.repeat = Integer.parseInt(r.param("repeat"));
            e.notificationStatus = Integer.parseInt(r.param("notification_status"));
        } catch (NumberFormatException ex) {
            return "Neispravni podaci događaja.";
        }
        e.notificationTime = r.param("notification_time");
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        in.setLenient(false);
        long start, end;
        try {
            start = in.parse(r.param("start_time")).getTime();
            end = in.parse(r.param("end_time")).getTime();
        } catch (ParseException | NullPointerException ex) {
            return "Neispravno vreme događaja.";
        }
        if (e.name == null || e.name.trim().isEmpty()) return "Događaj mora imati naziv.";
        if (e.type < 1 || e.type > 6 || e.repeat < 0 || e.repeat > 4 || e.shift < 0 || e.shift > 3) return "Neispravni podaci događaja.";
        if (start >= end) return "Početak mora biti pre kraja.";
        if (!r.param("start_time").substring(0, 10).equals(r.param("end_time").substring(0, 10))) return "Događaj mora početi i završiti se istog dana.";
        e.start = r.param("start_time") + ":00";
        e.end = r.param("end_time") + ":00";
        return null;
    }

    private Event event(Child c, String eventId) {
        try {
            Event e = events.get(Integer.parseInt(eventId));
            return e == null || e.childId != c.id ? null : e;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static Reply refused(String message) {
        return Reply.json(200, Json.obj("errors", List.of(Json.obj("message", message))));
    }
}
