package com.syvolor.rest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.GlobalConstants;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectAltListener;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.FileLogger;
import com.syvolor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one kind of request through the application's Volley queue and reports the answer to its
 * listener on the main thread. Parameters go as a form-encoded POST body. Each request is tagged
 * with the URL it was given, so ApplicationController.cancelPendingRequests(url) cancels it.
 * When the system property "server.url" is set (for example http://127.0.0.1:8030), it replaces
 * the scheme, host and port of every URL; path and query stay.
 */
public class RestNetworkDAO {
    private static final String SERVER_URL_PROPERTY = "server.url";
    /**
     * One try only: most requests change state on the server, so a timed-out one is not resent.
     */
    private static final int TIMEOUT_MS = 30000;

    private final Logger logger = Logger.withTag(getClass().getSimpleName());
    private RestNetworkDaoObjectListener objectListener;
    private RestNetworkDaoObjectAltListener altListener;

    public RestNetworkDAO(RestNetworkDaoObjectListener listener) {
        this.objectListener = listener;
    }

    public RestNetworkDAO(RestNetworkDaoObjectAltListener listener) {
        this.altListener = listener;
    }

    /**
     * POST without the Authorization header (login, registration, password reset); the answer is
     * a JSON object.
     */
    public void getJsonObjectNA(String url, Map<String, String> params) {
        send(Request.Method.POST, url, params, false, true);
    }

    /**
     * POST without the Authorization header; the answer is handed on as raw text.
     */
    public void getJsonString(String url, Map<String, String> params) {
        send(Request.Method.POST, url, params, false, false);
    }

    /**
     * POST with the Authorization header of the logged-in parent; the answer is a JSON object.
     */
    public void getJsonObject(String url, Map<String, String> params) {
        send(Request.Method.POST, url, params, true, true);
    }

    /**
     * GET with the Authorization header of the logged-in parent; the answer is a JSON object.
     */
    public void getJsonObject(String url) {
        send(Request.Method.GET, url, null, true, true);
    }

    private void send(int method, String url, Map<String, String> params, boolean authorized, boolean asJson) {
        final HashMap<String, String> body = params == null ? new HashMap<>() : new HashMap<>(params);
        final HashMap<String, String> headers = new HashMap<>();
        if (authorized) {
            String token = ApplicationController.getInstance().getMemoryController().getAccessToken();
            if (!token.isEmpty()) {
                headers.put(GlobalConstants.Authorization, token);
            }
        }
        FileLogger.Companion.logNetworkRequest(url, body);
        Request<String> request = new Request<String>(method, toServerUrl(url), error -> {
            FileLogger.Companion.logNetworkError(error);
            if (asJson) {
                objectListener.onNetworkDAOError(error);
            } else {
                altListener.onNetworkDAOError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return body;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String text = new String(response.data,
                        Charset.forName(HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name())));
                if (asJson) {
                    try {
                        new JSONObject(text);
                    } catch (JSONException e) {
                        return Response.error(new ParseError(e));
                    }
                }
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                FileLogger.Companion.logNetworkResponse(response);
                if (!asJson) {
                    altListener.onNetworkDAOSuccess(response);
                    return;
                }
                try {
                    objectListener.onNetworkDAOSuccess(new JSONObject(response));
                } catch (JSONException e) {
                    // The listener read a field the answer lacks.
                    logger.log("answer of " + url + " lacks a field").withCause(e);
                }
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ApplicationController.getInstance().addToRequestQueue(request, url);
    }

    /**
     * "https://api.example:8030/api/login?x=1" with server.url "http://127.0.0.1:9000" gives
     * "http://127.0.0.1:9000/api/login?x=1". Without the property, or for a URL with no scheme,
     * the URL is returned unchanged.
     */
    static String toServerUrl(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int authorityStart = schemeEnd + 3;
        int pathStart = url.length();
        for (int i = authorityStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        String rest = url.substring(pathStart);
        if (rest.startsWith("?") || rest.startsWith("#")) {
            rest = "/" + rest;
        }
        return server + rest;
    }
}
