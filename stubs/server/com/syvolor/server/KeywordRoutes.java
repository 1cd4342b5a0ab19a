// Stand-in for the app's backend: alert words, the activity log, and the contacts, messages and calls a child's phone reports.
package com.syvolor.server;

import com.syvolor.server.State.Child;
import com.syvolor.server.State.Device;
import com.syvolor.server.State.Parent;
import com.syvolor.server.StubServer.Reply;
import com.syvolor.server.StubServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A child's phone reports what happens on it through the public methods below (called in-process,
 * times as "yyyy-MM-dd HH:mm:ss" server time); the parent's requests read it back. Every report is
 * one activity-log entry; contacts, messages and calls are also kept per device.
 */
public final class KeywordRoutes {

    /** One activity-log entry: log type 0..7 (see Urls.generateUrlActivityLogs), status, and its own fields. */
    private static final class Entry {
        final int order;
        final Device device;
        final int type;
        final String time;
        final int status;
        final Map<String, Object> fields;

        Entry(int order, Device device, int type, String time, int status, Map<String, Object> fields) {
            this.order = order;
            this.device = device;
            this.type = type;
            this.time = time;
            this.status = status;
            this.fields = fields;
        }
    }

    private final State state;
    /** Alert words by child id: word id → word, in the order they were added. */
    private final Map<Integer, Map<Integer, String>> words = new HashMap<>();
    private final List<Entry> log = new ArrayList<>();
    /** By device id: the phone's contacts (name → number), messages and calls. */
    private final Map<Integer, Map<String, String>> contacts = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> messages = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> calls = new HashMap<>();

    private KeywordRoutes(State state) {
        this.state = state;
    }

    static void register(StubServer s) {
        KeywordRoutes k = s.addArea(new KeywordRoutes(s.state()));
        s.operation("forbidden_words", k::forbiddenWords);
        s.operation("addWord", k::addWord);
        s.operation("deleteWord", k::deleteWord);
        s.operation("activity_log", k::activityLog);
        s.path("/prod/get-contacts-sms-calls", k::contactsSmsCalls);
    }

    // ---- what a child's phone reports ----

    /** An app installed (or removed) on the device: log type 0, status 0 installed, 1 removed. */
    public void appInstalled(Device d, String time, String name, String appPackage, boolean removed) {
        add(d, 0, time, removed ? 1 : 0, Json.obj("name", name, "unique_id", appPackage, "app_id", state.nextId()));
    }

    /** The child asks for an app (url null) or a web page: log type 1, status 0 asked, 1 approved. */
    public void request(Device d, String time, String appName, String appPackage, String url, boolean approved) {
        add(d, 1, time, approved ? 1 : 0, url == null
                ? Json.obj("request_type", null, "url", null, "unique_id", appPackage, "app_name", appName, "app_id", state.nextId())
                : Json.obj("request_type", 2, "url", url, "page_id", state.nextId()));
    }

    /** A contact added (or removed) on the device: log type 2, status 0 added, 1 removed. */
    public void contact(Device d, String time, String name, String number, boolean removed) {
        synchronized (state) {
            Map<String, String> book = contacts.computeIfAbsent(d.id, id -> new LinkedHashMap<>());
            if (removed) book.remove(name);
            else book.put(name, number);
        }
        add(d, 2, time, removed ? 1 : 0, Json.obj("name", name));
    }

    /** A text message received (or sent) on the device: log type 3. */
    public void sms(Device d, String time, String number, String text, boolean outgoing) {
        synchronized (state) {
            messages.computeIfAbsent(d.id, id -> new ArrayList<>()).add(Json.obj("number", number, "message", text,
                    "time", time, "is_outgoing", outgoing ? 1 : 0));
        }
        add(d, 3, time, 0, Json.obj("number", number, "is_outgoing", outgoing ? 1 : 0));
    }

    /** A call on the device, callType 1 incoming, 2 outgoing, 3 missed: log type 4. */
    public void call(Device d, String time, int callType, String number, int seconds) {
        synchronized (state) {
            calls.computeIfAbsent(d.id, id -> new ArrayList<>()).add(Json.obj("type", String.valueOf(callType),
                    "number", number, "duration", String.format("%d:%02d", seconds / 60, seconds % 60), "time", time));
        }
        add(d, 4, time, 0, Json.obj("call_type", String.valueOf(callType), "number", number));
    }

    /** A web page visited on the device: log type 5. */
    public void pageVisited(Device d, String time, String url) {
        add(d, 5, time, 0, Json.obj("url", url, "page_id", null, "date_of_visit", time));
    }

    /** The child used a word in an app; logged (type 6) only when it is one of the child's alert words. */
    public boolean wordUsed(Device d, String time, String word, String appName) {
        synchronized (state) {
            Map<Integer, String> list = words.get(d.child.id);
            if (list == null || !list.containsValue(word)) return false;
        }
        add(d, 6, time, 0, Json.obj("word", word, "app_name", appName));
        return true;
    }

    /** The device entered (or left) a geofence: log type 7, status 1 entered, 2 left. */
    public void geofence(Device d, String time, String name, int geofenceId, boolean left) {
        add(d, 7, time, left ? 2 : 1, Json.obj("geofence_name", name, "geofence_id", geofenceId));
    }

    private void add(Device d, int type, String time, int status, Map<String, Object> fields) {
        synchronized (state) {
            log.add(new Entry(log.size(), d, type, time, status, fields));
        }
    }

    // ---- the parent's requests ----

    /** operation=forbidden_words, child_id. */
    Reply forbiddenWords(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return refused(r);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, String> w : words.getOrDefault(c.id, Map.of()).entrySet()) {
            list.add(Json.obj("id", w.getKey(), "word", w.getValue()));
        }
        return Reply.json(200, Json.obj("data", Json.obj("forbidden_words", list)));
    }

    /** operation=addWord, child_id, word. */
    Reply addWord(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return refused(r);
        String word = r.param("word") == null ? "" : r.param("word").trim();
        int id = addWord(c, word);
        if (id < 0) {
            return Reply.json(422, Json.obj("message", word.isEmpty() ? "Reč je prazna." : "Reč već postoji."));
        }
        return Reply.json(200, Json.obj("data", Json.obj("addWord", Json.obj("id", id, "word", word))));
    }

    /** Adds an alert word to the child's list, as the parent does; its id, or -1 when empty or already there. */
    public int addWord(Child c, String word) {
        synchronized (state) {
            Map<Integer, String> list = words.computeIfAbsent(c.id, id -> new LinkedHashMap<>());
            if (word.isEmpty() || list.containsValue(word)) return -1;
            int id = state.nextId();
            list.put(id, word);
            return id;
        }
    }

    /** operation=deleteWord, word_id: a word of one of the caller's children. */
    Reply deleteWord(Request r) {
        Parent p = state.parentByToken(r.bearer());
        if (p == null) return refused(r);
        int id = State.number(r.param("word_id"));
        for (Child c : p.children) {
            Map<Integer, String> list = words.get(c.id);
            if (list != null && list.remove(id) != null) {
                return Reply.json(200, Json.obj("data", Json.obj("deleteWord", Json.obj("id", id))));
            }
        }
        return Reply.json(404, Json.obj("message", "Reč ne postoji."));
    }

    /** operation=activity_log, child_id, page (from 1), max_items: the child's entries, newest first. */
    Reply activityLog(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return refused(r);
        int page = State.number(r.param("page"));
        int size = State.number(r.param("max_items"));
        if (page < 1 || size < 1) {
            return Reply.json(422, Json.obj("message", "Neispravna stranica."));
        }
        List<Entry> entries = new ArrayList<>();
        for (Entry e : log) {
            if (e.device.child == c) entries.add(e);
        }
        // newest first; of two with the same time, the one reported later
        entries.sort(Comparator.comparing((Entry e) -> e.time).thenComparingInt(e -> e.order).reversed());
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(page * size, entries.size()); i++) {
            Entry e = entries.get(i);
            Map<String, Object> json = Json.obj("type", e.type, "time", e.time, "status", e.status,
                    "device_id", e.device.id, "device_name", e.device.name);
            json.putAll(e.fields);
            list.add(json);
        }
        return Reply.json(200, Json.obj("data", Json.obj("activity_log", list)));
    }

    /** /prod/get-contacts-sms-calls, child_id: per device its contacts, messages and calls (named from its contacts). */
    Reply contactsSmsCalls(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return refused(r);
        List<Object> devices = new ArrayList<>();
        for (Device d : c.devices) {
            Map<String, String> book = contacts.getOrDefault(d.id, Map.of());
            List<Object> people = new ArrayList<>();
            for (Map.Entry<String, String> e : book.entrySet()) {
                people.add(Json.obj("name", e.getKey(), "phone", e.getValue()));
            }
            List<Object> callList = new ArrayList<>();
            for (Map<String, Object> call : calls.getOrDefault(d.id, List.of())) {
                Map<String, Object> json = new LinkedHashMap<>(call);
                json.put("name", nameOf(book, (String) call.get("number")));
                callList.add(json);
            }
            devices.add(Json.obj("id", d.id, "name", d.name, "contacts", people,
                    "sms", messages.getOrDefault(d.id, List.of()), "calls", callList));
        }
        return Reply.json(200, Json.obj("data", Json.obj("devices", devices)));
    }

    private static String nameOf(Map<String, String> book, String number) {
        for (Map.Entry<String, String> e : book.entrySet()) {
            if (e.getValue().equals(number)) return e.getKey();
        }
        return null;
    }

    private Reply refused(Request r) {
        return state.parentByToken(r.bearer()) == null
                ? Reply.unauthorized()
                : Reply.json(404, Json.obj("message", "Dete ne postoji."));
    }

    /** An entry of a type this app does not know (none of 0..7), with the common fields only. */
    public void otherEntry(Device d, String time, int type) {
        add(d, type, time, 0, Json.obj());
    }
}
