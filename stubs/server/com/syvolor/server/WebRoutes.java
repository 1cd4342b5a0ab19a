// Stand-in for the app's backend: each child's web pages (block list, pages visited on the child's phones, the child's requests to open a page).
package com.syvolor.server;

import com.syvolor.server.State.Child;
import com.syvolor.server.State.Device;
import com.syvolor.server.State.Parent;
import com.syvolor.server.StubServer.Reply;
import com.syvolor.server.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every address a child's list, history or requests name is a page with an id of its own (the
 * requests point to it by page_id). The child's phones report visits and requests (visit,
 * requestPage); the parent blocks and unblocks pages and answers the requests.
 */
public final class WebRoutes {

    /** A visit as the child's phone reports it. */
    public static final class Visit {
        public final Device device;
        public final String url;
        /** "yyyy-MM-dd HH:mm:ss", the server's time (Europe/Belgrade). */
        public final String dateOfVisit;

        Visit(Device device, String url, String dateOfVisit) {
            this.device = device;
            this.url = url;
            this.dateOfVisit = dateOfVisit;
        }
    }

    /** The child asks to open a page; listed until the parent answers. */
    public static final class PageRequest {
        public final int id;
        public final Device device;
        public final String url;
        public final int pageId;
        public boolean answered;

        PageRequest(int id, Device device, String url, int pageId) {
            this.id = id;
            this.device = device;
            this.url = url;
            this.pageId = pageId;
        }
    }

    private final State state;
    /** Per child id: the id of each page (address) the child's data named. */
    private final Map<Integer, Map<String, Integer>> pageIds = new HashMap<>();
    /** Per child id: the blocked pages, id to address, in the order blocked. */
    private final Map<Integer, Map<Integer, String>> blocked = new HashMap<>();
    private final List<Visit> visits = new ArrayList<>();
    private final List<PageRequest> requests = new ArrayList<>();

    private WebRoutes(State state) {
        this.state = state;
    }

    static void register(StubServer s) {
        WebRoutes w = s.addArea(new WebRoutes(s.state()));
        s.operation("childWebPages", w::childWebPages);
        s.operation("addWebPage", w::addWebPage);
        s.operation("removeWebPage", w::removeWebPage);
        // the child's requests are one list on the backend: one the web pages don't know is an app's
        AppsRoutes apps = s.area(AppsRoutes.class);
        s.operation("answerRequest", r -> w.knowsRequest(r) ? w.answerRequest(r) : apps.answerRequest(r));
    }

    private boolean knowsRequest(Request r) {
        for (PageRequest each : requests) {
            if (each.id == State.number(r.param("request_id"))) return true;
        }
        return false;
    }

    /** The child's phone reports a visit. */
    public void visit(Device device, String url, String dateOfVisit) {
        synchronized (state) {
            pageId(device.child, url);
            visits.add(new Visit(device, url, dateOfVisit));
        }
    }

    /** The child's phone asks the parent to open a page; returns the request's id. */
    public int requestPage(Device device, String url) {
        synchronized (state) {
            PageRequest r = new PageRequest(state.nextId(), device, url, pageId(device.child, url));
            requests.add(r);
            return r.id;
        }
    }

    /** Puts the page on the child's block list (as the parent's app does); returns its id. */
    public int block(Child child, String url) {
        synchronized (state) {
            int id = pageId(child, url);
            blockList(child).put(id, url);
            return id;
        }
    }

    /** The addresses on the child's block list. */
    public List<String> blockedUrls(Child child) {
        synchronized (state) {
            return new ArrayList<>(blockList(child).values());
        }
    }

    /** The child's requests the parent has not answered yet. */
    public List<PageRequest> pendingRequests(Child child) {
        synchronized (state) {
            List<PageRequest> list = new ArrayList<>();
            for (PageRequest r : requests) {
                if (r.device.child == child && !r.answered) list.add(r);
            }
            return list;
        }
    }

    private int pageId(Child child, String url) {
        return pageIds.computeIfAbsent(child.id, k -> new HashMap<>()).computeIfAbsent(url, k -> state.nextId());
    }

    private Map<Integer, String> blockList(Child child) {
        return blocked.computeIfAbsent(child.id, k -> new LinkedHashMap<>());
    }

    private static Reply unknownChild() {
        return Reply.json(404, Json.obj("message", "Dete nije pronađeno."));
    }

    /** child_id: the block list, each device's visits and the pending requests. */
    Reply childWebPages(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return unknownChild();
        List<Object> forbidden = new ArrayList<>();
        for (Map.Entry<Integer, String> e : blockList(c).entrySet()) {
            forbidden.add(Json.obj("id", e.getKey(), "url", e.getValue()));
        }
        List<Object> devices = new ArrayList<>();
        for (Device d : c.devices) {
            List<Object> pages = new ArrayList<>();
            for (Visit v : visits) {
                if (v.device == d) pages.add(Json.obj("url", v.url, "date_of_visit", v.dateOfVisit));
            }
            devices.add(Json.obj("id", d.id, "name", d.name, "pages", pages));
        }
        List<Object> pending = new ArrayList<>();
        for (PageRequest q : pendingRequests(c)) {
            pending.add(Json.obj("id", q.id, "timezone", q.device.timezone, "name_of_application", q.url, "page_id", q.pageId));
        }
        Map<String, Object> child = Json.obj("forbidden_pages", forbidden, "devices", devices, "requests", pending);
        return Reply.json(200, Json.obj("data", Json.obj("children", List.of(child))));
    }

    /**
     * child_id, url: blocks the page; a page already blocked is unblocked (the browsing history
     * sends this for both, flipping the page's state).
     */
    Reply addWebPage(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return unknownChild();
        String url = r.param("url");
        if (url == null || url.isEmpty()) {
            return Reply.json(422, Json.obj("message", "Adresa stranice nije navedena."));
        }
        int id = pageId(c, url);
        boolean wasBlocked = blockList(c).remove(id) != null;
        if (!wasBlocked) blockList(c).put(id, url);
        return Reply.json(200, Json.obj("data", Json.obj("addWebPage",
                Json.obj("id", id, "url", url, "status", wasBlocked ? 0 : 2))));
    }

    /** child_id, page_id: takes the page off the block list. */
    Reply removeWebPage(Request r) {
        Child c = state.ownChild(r.bearer(), r.param("child_id"));
        if (c == null) return unknownChild();
        int id = State.number(r.param("page_id"));
        if (blockList(c).remove(id) == null) {
            return Reply.json(404, Json.obj("message", "Stranica nije na listi blokiranih."));
        }
        return Reply.json(200, Json.obj("data", Json.obj("removeWebPage", Json.obj("id", id))));
    }

    /**
     * request_id, is_blocked (the page's state when the parent answered): true unblocks the page,
     * false blocks it. The request is answered and no longer listed.
     */
    Reply answerRequest(Request r) {
        Parent p = state.parentByToken(r.bearer());
        int id = State.number(r.param("request_id"));
        PageRequest q = null;
        for (PageRequest each : requests) {
            if (each.id == id && each.device.child.parent == p && !each.answered) q = each;
        }
        if (q == null) {
            return Reply.json(404, Json.obj("message", "Zahtev nije pronađen."));
        }
        if ("true".equals(r.param("is_blocked"))) {
            blockList(q.device.child).remove(q.pageId);
        } else {
            blockList(q.device.child).put(q.pageId, q.url);
        }
        q.answered = true;
        return Reply.json(200, Json.obj("data", Json.obj("answerRequest", Json.obj("id", q.id))));
    }
}
