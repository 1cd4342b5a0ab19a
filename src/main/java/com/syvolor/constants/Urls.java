package com.syvolor.constants;

import android.net.Uri;

/**
 * Builds the URLs of the data operations. All of them go to BASE; the query carries the operation
 * and its arguments, for example BASE?operation=updateParentPin&pin=1234. The answer puts its
 * result under "data", in the field the caller reads (noted above each method).
 */
public class Urls {
    public static final String BASE = "https://api.example/prod/graphql";

    // {"data":{"updateParentPin":{"pin":"1234"}}}
    public static String generateUrlUpdatePin(String pin) {
        return url("updateParentPin", "pin", pin);
    }

    // {"data":{"children":[{"geofences":[{"id":1,"name":"","latitude":"","longitude":"","radius":""}],
    //   "devices":[{"id":1,"child_id":1,"name":"","lastLocations":[{"latitude":"","longitude":"","time":"yyyy-MM-dd HH:mm:ss"}]}]}]}}
    public static String generateUrlFetchLocations(int childId) {
        return url("childLocations", "child_id", childId);
    }

    // answer not read: {"data":{"addGeofenceNotification":{"id":1}}}
    public static String generateAddGeofenceNotification(int geofenceId, int childId, int deviceId, int notificationType, String createdAt) {
        return url("addGeofenceNotification", "geofence_id", geofenceId, "child_id", childId, "device_id", deviceId,
                "type", notificationType, "created_at", createdAt);
    }

    // {"data":{"addWord":{"id":7,"word":"..."}}}
    public static String generateAddKeyword(int childId, String keyword) {
        return url("addWord", "child_id", childId, "word", keyword);
    }

    // answer not read: {"data":{"deleteWord":{"id":7}}}
    public static String generateDeleteKeyword(int keywordId) {
        return url("deleteWord", "word_id", keywordId);
    }

    // {"data":{"forbidden_words":[{"id":7,"word":"..."}]}}
    public static String generateFetchKeywords(int childId) {
        return url("forbidden_words", "child_id", childId);
    }

    // answer not read: {"data":{"setTimeLimitation":{"status":3}}}; type 3 = hours a day, 4 = interval;
    // days = the chosen days as a JSON array, e.g. [1,3] (1 = Monday)
    public static String generateSetTimeLimitationUrl(int deviceId, String appPackage, int limitationType, Integer[] days, int hours, String startTime, String endTime) {
        StringBuilder chosenDays = new StringBuilder("[");
        if (days != null) {
            for (Integer day : days) {
                if (day != null && day > 0) {
                    chosenDays.append(chosenDays.length() > 1 ? "," : "").append(day);
                }
            }
        }
        chosenDays.append("]");
        return url("setTimeLimitation", "device_id", deviceId, "app_package", appPackage, "type", limitationType,
                "days", chosenDays, "hours", hours, "start_time", startTime, "end_time", endTime);
    }

    // {"data":{"activity_log":[{"type":0,"time":"","status":1,"device_id":1,"device_name":"", ...fields of the type}]}}
    // type 0: name, unique_id, app_id; 1: request_type, url, page_id, unique_id, app_name, app_id; 2: name;
    // 3: number, is_outgoing; 4: call_type, number; 5: url, page_id, date_of_visit; 6: word, app_name; 7: geofence_name, geofence_id
    public static String generateUrlActivityLogs(int childId, int page, int maxItems) {
        return url("activity_log", "child_id", childId, "page", page, "max_items", maxItems);
    }

    // {"data":{"createGeofence":{"id":1,"name":"","latitude":"","longitude":"","radius":"100"}}}
    public static String generateUrlCreateGeofence(int childId, String name, String latitude, String longitude, int radius) {
        return url("createGeofence", "child_id", childId, "name", name, "latitude", latitude, "longitude", longitude, "radius", radius);
    }

    // {"data":{"updateGeofence":{"id":1,"name":"","latitude":"","longitude":"","radius":"100"}}}
    public static String generateUrlUpdateGeofence(int geofenceId, int childId, String name, String latitude, String longitude, int radius) {
        return url("updateGeofence", "geofence_id", geofenceId, "child_id", childId, "name", name, "latitude", latitude,
                "longitude", longitude, "radius", radius);
    }

    // the deleted geofence: {"data":{"deleteGeofence":{"id":1,"name":"","latitude":"","longitude":"","radius":"100"}}}
    public static String generateUrlDeleteGeofence(int geofenceId, int childId) {
        return url("deleteGeofence", "geofence_id", geofenceId, "child_id", childId);
    }

    // {"data":{"children":[{"forbidden_pages":[{"id":1,"url":""}],"devices":[{"pages":[{"url":"","date_of_visit":"yyyy-MM-dd HH:mm:ss"}]}],
    //   "requests":[{"id":1,"timezone":null,"name_of_application":"","page_id":1}] or null}]}}
    public static String generateUrlFetchWebPages(int childId) {
        return url("childWebPages", "child_id", childId);
    }

    // {"data":{"children":[{"devices":[{"id":1,"name":"","forbidden_categories":[{"category":""}],
    //   "applications":[{"name":"","unique_id":"pkg","status":1,"name_of_category":"" or null,
    //   "schedule":[{"start_time":"HH:mm:ss","end_time":"HH:mm:ss","allowed_time":"HH:mm","days":"[1,3]"}] (each may be null)}]}],
    //   "requests":[{"id":1,"timezone":null,"name_of_application":"","unique_of_application":"pkg","app_id":1,"device_id":1}] or null}]}}
    public static String generateUrlFetchApps(int childId) {
        return url("childApplications", "child_id", childId);
    }

    // {"data":{"children":[{"week_switch":0,"school_state":0,"events":[{"id":1,"name":"","start_time":"yyyy-MM-dd HH:mm:ss",
    //   "end_time":"","notification_status":1,"notification_time":"","shift":"1","type":"1","repeat":"1"}]}]}}
    public static String generateUrlGetSchedule(int childId) {
        return url("childSchedule", "child_id", childId);
    }

    // only "data" must be there: {"data":{"createEvent":{"id":1}}}; times "yyyy-MM-dd HH:mm"
    public static String generateUrlCreateEvent(int childId, String name, int eventType, int shift, int notificationType, int repeat, String notificationTime, String startTime, String endTime) {
        return url("createEvent", "child_id", childId, "name", name, "type", eventType, "shift", shift,
                "notification_status", notificationType, "repeat", repeat, "notification_time", notificationTime,
                "start_time", startTime, "end_time", endTime);
    }

    // answer not read: {"data":{"updateEvent":{"id":1}}}
    public static String generateUrlUpdateEvent(int eventId, int childId, String name, int eventType, int shift, int notificationType, int repeat, String notificationTime, String startTime, String endTime) {
        return url("updateEvent", "event_id", eventId, "child_id", childId, "name", name, "type", eventType, "shift", shift,
                "notification_status", notificationType, "repeat", repeat, "notification_time", notificationTime,
                "start_time", startTime, "end_time", endTime);
    }

    // answer not read: {"data":{"deleteEvent":{"id":1}}}
    public static String generateUrlDeleteEvent(int eventId, int childId) {
        return url("deleteEvent", "event_id", eventId, "child_id", childId);
    }

    // answer not read: {"data":{"addWebPage":{"id":1,"url":""}}}
    public static String generateAddWebUrlToBlackList(int childId, String url) {
        return url("addWebPage", "child_id", childId, "url", url);
    }

    // answer not read: {"data":{"removeWebPage":{"id":1}}}
    public static String generateRemoveWebUrlFromBlackList(int childId, int webPageId) {
        return url("removeWebPage", "child_id", childId, "page_id", webPageId);
    }

    // answer not read: {"data":{"answerRequest":{"id":1}}}; is_blocked is the state before: true = unblock now
    public static String generateResponseRequestUrl(int requestId, boolean isBlocked) {
        return url("answerRequest", "request_id", requestId, "is_blocked", isBlocked);
    }

    // answer not read: {"data":{"setCategoryStatus":{"status":1}}}; status 1 = block, 0 = unblock
    public static String generateDisableCategoryUrl(int deviceId, String categoryName, int status) {
        return url("setCategoryStatus", "device_id", deviceId, "name_of_category", categoryName, "status", status);
    }

    // answer not read: {"data":{"setApplicationStatus":{"status":2}}}; status 2 = block, 1 = allow
    public static String generateDisableAppUrl(int deviceId, String appPackage, int status) {
        return url("setApplicationStatus", "device_id", deviceId, "app_package", appPackage, "status", status);
    }

    // {"data":{"createChild":{"name":"","id":1,"parent_id":1,"devices":[]}}}
    public static String generateUrlCreateChild(String name) {
        return url(JsonConstants.CREATE_CHILD, "name", name);
    }

    // {"data":{"activateDevice":{"name":"","id":1,"device_id":"","child_id":1}}}; device_id = the phone's ANDROID_ID
    public static String generateUrlActivateDevice(int childId, String name, String deviceNativeId) {
        return url(JsonConstants.ACTIVATE_DEVICE, "child_id", childId, "name", name, "device_id", deviceNativeId);
    }

    // answer not read: {"data":{"deactivateChild":{"id":1}}}
    public static String generateUrlDeactivateChild(int childId) {
        return url("deactivateChild", "child_id", childId);
    }

    /**
     * BASE?operation=NAME&key=value..., each value URL-encoded; a null value is sent as "".
     */
    private static String url(String operation, Object... keysAndValues) {
        Uri.Builder builder = Uri.parse(BASE).buildUpon().appendQueryParameter("operation", operation);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            builder.appendQueryParameter(String.valueOf(keysAndValues[i]), value == null ? "" : String.valueOf(value));
        }
        return builder.build().toString();
    }
}
