/*
 * Shared compile-time constants for the app: string keys for storing and passing values between
 * components, and integer or string codes that tag statuses, event kinds, sync steps and log
 * kinds. Every field is public static final and a primitive or String, so the Java compiler copies
 * each value into every class that reads it; changing a value means recompiling all users, and
 * values already saved or sent under an old code stop matching. Codes are distinct within a group
 * but overlap across groups, so 1 means an enabled app, an entered geofence or a first shift
 * depending on where it is read.
 */
package com.syvolor.helpers;

public class GlobalConstants {

    // friendly APP name
    public static final String APPLICATION_NAME = "APPLICATION_NAME";

    // package name
    public static final String PACKAGE_NAME = "PACKAGE_NAME";

    //GENERAL
    public static final String ADMIN_PASS = "ADMIN_PASS_PLACEHOLDER";
    public static final String MEERKIDDO_TOKEN = "API_TOKEN_PLACEHOLDER";


    // FLAG
    public static final String  batteryStatus       = "batteryStatus";
    /**
     * Accessibility action codes run 0 to 2, with 0 meaning no action.
     */
    public static final int ACCESSIBILITY_ACTION_NONE = 0;
    public static final int ACCESSIBILITY_ACTION_ACTIVATION = 1;
    public static final int ACCESSIBILITY_ACTION_SECURITY = 2;
    public static final String ACCESSIBILITY_ENABLED = "ACCESSIBILITY_ENABLED";
    public static final String ACTION_CREATE_FROM_MENU = "ACTION_CREATE_FROM_MENU";


    public static final String ERROR_ID = "ERROR_ID";

    public static final String DEACTIVATED = "DEACTIVATED";
    public static final String DEACTIVATED_CHILD = "DEACTIVATED_CHILD";
    public static final String DEACTIVATED_PARENT_MESSAGE = "DEACTIVATED_PARENT_MESSAGE";
    public static final String DEACTIVATED_PARENT_403 = "DEACTIVATED_PARENT_403";
    public static final String DEACTIVATED_PARENT_401 = "DEACTIVATED_PARENT_401";

    public static final String APPLICATION_MODEL = "app_model";
    /**
     * App status codes are not ordered by meaning: neutral 0, enabled 1, blocked 2, then the hours
     * and interval modes 3 and 4, so a range test such as status > 1 takes in blocked, hours and
     * interval alike.
     */
    public static final int APP_STATUS_BLOCKED = 2;
    public static final int APP_STATUS_ENABLED = 1;
    public static final int APP_STATUS_NEUTRAL = 0;
    public static final int APP_STATUS_HOURS = 3;
    public static final int APP_STATUS_INTERVAL = 4;


    public static final int GEOFENCE_STATUS_ENTERED = 1;
    public static final int GEOFENCE_STATUS_EXITED = 2;


    public static final int NOTIFICATION_TYPE_NOTIFY = 1;


    public static final int EVENT_SHIFT_FIRST = 1;
    public static final int EVENT_SHIFT_SECOND = 2;
    public static final int EVENT_SHIFT_EVERY = 3;
    public static final int EVENT_TYPE_SCHOOL = 1;
    public static final int EVENT_TYPE_HOME_WORK = 2;
    public static final int EVENT_TYPE_ACTIVITY = 3;
    public static final int EVENT_TYPE_REMINDER = 4;
    public static final int EVENT_TYPE_SLEEP = 5;
    public static final int EVENT_TYPE_APPLICATION = 6;


    /**
     * Repeat codes start at 1, so NOT_SET is 1 and 0 belongs to none of them.
     */
    public static final int EVENT_REPEAT_NOT_SET = 1;
    public static final int EVENT_REPEAT_DAY = 2;
    public static final int EVENT_REPEAT_WEEK = 3;
    public static final int EVENT_REPEAT_MONTH = 4;

    /**
     * Sync step codes 1 to 5 form a contiguous run, while the empty marker (10) and locations (77)
     * sit outside it, so a loop over 1..5 reaches neither.
     */
    public static final int DATA_ORRDER_SYNC_EMPTY = 10;
    public static final int DATA_ORRDER_SYNC_APPS = 1;
    public static final int DATA_ORRDER_SYNC_SMS = 2;
    public static final int DATA_ORRDER_SYNC_CALL_LOGS = 3;
    public static final int DATA_ORRDER_SYNC_CONTACTS = 4;
    public static final int DATA_ORRDER_SYNC_WEB_PAGES = 5;
    public static final int DATA_ORRDER_SYNC_LOCATIONS = 77;

    public static final String SYNC_DATE = "SYNC_DATE";

    public static final int SMS_SYNC_RANGE = 25;
    public static final int CALL_LOGS_SYNC_RANGE = 25;
    public static final int CONTACTS_SYNC_RANGE = 25;
    public static final int LOCATION_ACCURACCY = 150;


    public static final int LOG_TYPE_REQUESTS = 1;
    /**
     * Log type codes 0 to 5 continue with 6 and 7 under FILE LOGS below, so the full set spans 0
     * to 7 with no gaps or repeats.
     */
    public static final int LOG_TYPE_APPS = 0;
    public static final int LOG_TYPE_CONTACTS = 2;
    public static final int LOG_TYPE_SMS = 3;
    public static final int LOG_TYPE_CALLS = 4;
    public static final int LOG_TYPE_PAGES = 5;

    /**
     * Request types are the strings "1" and "2", not ints, so they are compared with equals and
     * never equal the int codes above.
     */
    public static final String REQUEST_TYPE_WEB_PAGE = "2";
    public static final String REQUEST_TYPE_APPLICATION = "1";
    public static final String REQUEST_CODE_FOR_ACCESS = "REQUEST_ACCESS_CODE";

    public static final String IS_FROM_MAIN = "isfromamain";

    //TABS

    public static final int TYPE_MONTH_VIEW = 4;
    public static final String EVENT_TYPE_DIALOG_FROM_SELECT = "from_select";
    public static final String EVENT_TYPE_DIALOG_FROM_ACTIVITY = "from_activity";



        //EVENTS
    public static final int WEEK_SWITCH_STATE_SWITCHED = 1;
    public static final int WEEK_SWITCH_STATE_DEFAULT = 0;

    public static final String FROM_LOGOUT = "FROM_LOGOUT";
    public static final boolean FROM_LOGOUT_TRUE = true;


    //DevideModel keys
    public static final String deviceId = "deviceId";
    public static final String deviceName = "deviceName";
    public static final String childId = "childId";
    public static final int EVENT_ALL_DAY_FALSE = 0;
    /**
     * School state puts ON at 0 and OFF at 1.
     */
    public static final int SCHOOL_STATE_ON = 0;
    public static final int SCHOOL_STATE_OFF = 1;
    public static final String TYPE = "TYPE";
    public static final String START_TIME = "START_TIME";
    public static final String END_TIME = "end_time";
    public static final int FROM_NOTIFICATIONS_WEB = 2;
    /**
     * Web page status has allowed as 1 and forbidden as 2; no constant here is 0.
     */
    public static final int WEB_PAGE_ALLOWED = 1;
    public static final int WEB_PAGE_FORBIDEN = 2;
    public static final String LOCATIONS = "LOCATIONS";
    public static final String LOCATIONS_TEMP = "LOCATIONS_TEMP";



    // FILE LOGS
    public static final int LOG_TYPE_KEYWORDS = 6;
    public static final int LOG_TYPE_GEOFENCE = 7;



    //Category
    public static final int CATEGORY_STATUS_BLOCKED = 1;
    public static final int CATEGORY_STATUS_UNBLOCKED = 0;




    public static final String POSITION = "position";
    public static final String TOKEN = "TOKEN";
    public static final String NAME = "NAME";
    public static final String NUMBER = "NUMBER";


    public static final String SERVER_TIME_ZONE = "Europe/Belgrade";
    /**
     * The pattern has no zone offset, so a parsed value is a wall-clock time that needs the zone
     * ID above to fix an instant.
     */
    public static final String DEFAULT_SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";


    public static final String CHILDREN = "CHILDREN";


    public static final String CHILD_MODEL = "CHILD_MODEL";

    public static final String url = "url";
    public static final String SER = ".ser";
    public static final String DEVICE_DETAILS = "device_model_details";

    public static final String Authorization = "Authorization";

    //NOTIFICATIONS

    public static class Notifications {

        /**
         * Nested static class, reached as GlobalConstants.Notifications.NAME; its type codes are
         * strings, with security "3" and the other two "45" and "46".
         */
        public static final String NOTIFICATION_TYPE_ACCESSIBILITY = "45";
        public static final String NOTIFICATION_TYPE_ADMIN = "46";
        public static final String FROM_SECURITY_NOTIFICATION = "from_security";
        public static final String NOTIFICATION_TYPE_SECURITY = "3";

    }
    /**
     * Upper bound on the number of children, set to 20.
     */
    public static final int CHILDS_COUNT_MAXIMUM = 20;



}
