// Stand-in for the app's backend: the HTTP server (JDK com.sun.net.httpserver), its routing table, start and stop.
package com.syvolor.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend's small working replacement, on a loopback port. A request goes to the route of its
 * "operation" query parameter (the data operations that constants.Urls builds) or else to the
 * route of its exact path ("/api/login"). Every answer is computed from {@link #state()} and the
 * request.
 */
public final class StubServer {

    /** One request: method, path, parameters (query and form body together), headers. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        private final Headers headers;

        Request(String method, String path, Map<String, String> params, Headers headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The token of "Authorization: Bearer <token>", or null. */
        public String bearer() {
            String auth = header("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        }
    }

    /** One answer: status, content type and body. */
    public static final class Reply {
        final int status;
        final String type;
        final String body;

        private Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** A JSON body: maps (see Json.obj), lists, or a string sent as a JSON string ("\"text\""). */
        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value));
        }

        /** 401 for a request without a valid "Authorization: Bearer <token>" (State.parentByToken). */
        public static Reply unauthorized() {
            return json(401, Json.obj("message", "Unauthenticated."));
        }

        /** A plain text body, sent as it is ("" = empty body). */
        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text);
        }
    }

    /** What answers one path or operation. */
    public interface Route {
        Reply answer(Request request) throws Exception;
    }

    private final HttpServer http;
    private final State state = new State();
    private final Map<String, Route> paths = new HashMap<>();
    private final Map<String, Route> operations = new HashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private boolean verbose;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);

        // The areas: each one is a class XxxRoutes whose static register(StubServer) adds its
        // routes (path(...), operation(...)) and keeps its own data in an instance (addArea).
        AccountRoutes.register(this);

        AppsRoutes.register(this);

        WebRoutes.register(this);

        KeywordRoutes.register(this);

        ScheduleRoutes.register(this);

        LocationRoutes.register(this);

        ChildDeviceRoutes.register(this);

        SyncRoutes.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /** For example "http://127.0.0.1:8030": the value of the app's server.url setting. */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The data shared by every area (parents, children, devices, tokens, codes). */
    public State state() {
        return state;
    }

    /** Routes requests for this exact path, e.g. "/api/login". */
    public void path(String path, Route route) {
        paths.put(path, route);
    }

    /** Routes requests whose "operation" parameter is this name, e.g. "updateParentPin". */
    public void operation(String name, Route route) {
        operations.put(name, route);
    }

    /** Keeps an area's own object (its data), to be found again with area(type). */
    public <T> T addArea(T area) {
        areas.put(area.getClass(), area);
        return area;
    }

    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            Request request = new Request(exchange.getRequestMethod(), path, params, exchange.getRequestHeaders());
            Route route = operations.get(request.param("operation"));
            if (route == null) route = paths.get(path);
            if (route == null) {
                reply = Reply.json(404, Json.obj("message", "Nepoznat zahtev: " + path));
            } else {
                synchronized (state) {
                    reply = route.answer(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.obj("message", String.valueOf(e)));
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Adds the pairs of a query string or form body (a=1&b=2) to params. */
    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** java com.syvolor.server.StubServer [port]: serves until stopped; prints its URL, requests, SMS codes and reset tokens. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8030);
        server.verbose = true;
        server.state.verbose = true;
        server.http.start();
        System.out.println("Stand-in backend on " + server.url());
    }
}
