/*
 * Holds shared string constants, each a fixed key such as "device_id" or "createGeofence", so
 * callers use one spelling instead of repeating literals. Every value is distinct, so no two
 * constants hold the same string. Each field is a static final String set from a literal, so Java
 * inlines its value into callers at compile time. Changing a value here means rebuilding the
 * callers before the change takes effect.
 */
package com.syvolor.constants;

public class JsonConstants {
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String ID = "id";
    public static final String TOKEN = "token";
    public static final String EMAIL = "email";
    public static final String COUNTRY_ID = "country_id";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_CONFIRMATION = "password_confirmation";
    public static final String CATEGORY = "category";
    public static final String PIN = "pin";
    /**
     * The constant name and its string differ here: the value is "fire_notification", so search
     * for that spelling when matching it elsewhere.
     */
    public static final String IS_ACCOUNT_EXPIRING = "fire_notification";
    public static final String SUBSCRIPTION_TOKEN = "subscription_token";
    public static final String TYPE = "type";
    public static final String ACCOUNT_DEACTIVATED = "deactivated";
    /**
     * This value and the other camelCase ones (createGeofence, updateGeofence, deleteGeofence,
     * syncDeviceMutation, createChild, updateParentPin, lastLocations, addWord) differ from the
     * snake_case of the rest, so their exact casing must be kept.
     */
    public static final String ACTIVATE_DEVICE = "activateDevice";
    public static final String UNIQUE_ID = "unique_id";
    public static final String NAME = "name";
    /**
     * PHONE and PHONE_NUMBER hold different strings, "phone" and "phone_number", so swapping one
     * for the other changes the key.
     */
    public static final String PHONE = "phone";
    public static final String NUMBER = "number";
    public static final String STATUS = "status";
    public static final String URL = "url";
    public static final String PARENT_ID = "parent_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String RADIUS = "radius";
    public static final String NOTIFICATION_TIME = "notification_time";
    public static final String NOTIFICATION_STATUS = "notification_status";
    public static final String CREATE_GEOFENCE = "createGeofence";
    public static final String UPDATE_GEOFENCE = "updateGeofence";
    public static final String DELETE_GEOFENCE = "deleteGeofence";
    public static final String GEOFENCE_NAME = "geofence_name";
    public static final String IS_ACCEPTED = "is_accepted";
    public static final String DAYS = "days";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String SYNC_DEVICE_MUTATION = "syncDeviceMutation";
    public static final String CREATE_CHILD = "createChild";
    public static final String SURNAME = "surname";
    public static final String UPDATE_PARENT_PIN = "updateParentPin";
    public static final String DEVICES = "devices";
    public static final String APPLICATIONS = "applications";
    public static final String GEOFENCES = "geofences";
    /**
     * These three names differ from their values: the category name maps to "name_of_category",
     * the application name to "name_of_application" and the application package to
     * "unique_of_application".
     */
    public static final String CATEGORY_NAME = "name_of_category";
    public static final String APPLICATION_NAME = "name_of_application";
    public static final String APPLICATION_PACKAGE = "unique_of_application";
    /**
     * APPLICATION_ID holds "app_id", which shares its prefix with APP_NAME and APP_PACKAGE further
     * down.
     */
    public static final String APPLICATION_ID = "app_id";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "device_name";
    public static final String PAYMENT_STATE = "payment_state";
    public static final String SCHOOL_STATE = "school_state";
    public static final String SCHEDULE = "schedule";
    public static final String GEOFENCE_ID = "geofence_id";
    public static final String DEVICE_SECURITY_STATUS = "security_status";
    /**
     * The location status constant holds "location_sensor" and the sync time constant holds
     * "last_sync", so neither value contains the word status or time.
     */
    public static final String DEVICE_LOCATION_STATUS = "location_sensor";
    public static final String DEVICE_BATTERY_STATUS = "battery_status";
    public static final String DEVICE_SYNC_TIME = "last_sync";
    public static final String CHILDREN = "children";
    public static final String LOCATIONS = "lastLocations";
    public static final String FORBIDDEN_WORDS = "forbidden_words";
    public static final String IS_STARTED_CHARGING = "is_started_charging";
    public static final String DATE_OF_VISIT = "date_of_visit";
    /**
     * APP_NAME and APP_PACKAGE are separate keys from APPLICATION_NAME and APPLICATION_PACKAGE
     * above, and the two pairs are not interchangeable.
     */
    public static final String APP_NAME = "app_name";
    public static final String APP_PACKAGE = "app_package";
    public static final String TIME_OF_MENTIONED = "time_of_mentioned";
    public static final String EVENTS = "events";
    public static final String FORBIDDEN_PAGES = "forbidden_pages";
    public static final String FORBIDEN_CATEGORIES = "forbidden_categories";
    public static final String ALLOWED_TIME = "allowed_time";
    public static final String WORD_ID = "word_id";
    public static final String PAGE_ID = "page_id";
    public static final String PAGES = "pages";
    public static final String ADD_WORD = "addWord";
    public static final String WEEK_SWITCH = "week_switch";
    public static final String SHIFT = "shift";
    public static final String TIMEZONE = "timezone";
    public static final String WORD = "word";
    public static final String REPEAT = "repeat";
    public static final String ACTIVITY_LOG = "activity_log";
    public static final String TIME = "time";
    /**
     * CHILD_REQUESTS holds just "requests", without a child prefix.
     */
    public static final String CHILD_REQUESTS = "requests";
    public static final String REQUEST_TYPE = "request_type";
    /**
     * IS_ACCEPT ("is_accept") and IS_ACCEPTED ("is_accepted") are distinct strings, so picking the
     * wrong one silently gives a different key.
     */
    public static final String IS_ACCEPT = "is_accept";
}
