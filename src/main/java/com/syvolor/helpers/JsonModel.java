/*
 * Holds the string keys used to read and write JSON fields, with the keys shared by all records in
 * the outer class and kind-specific keys in nested classes. There is no state or behavior: every
 * member is a compile-time string constant. Lookups through org.json are case-sensitive, so
 * upper-case and camelCase keys name different fields even when they look alike.
 */
package com.syvolor.helpers;

public class JsonModel {
    public static final String URL = "url";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String TIMEZONE = "timezone";

    /**
     * These upper-case keys are distinct from lower-case ones elsewhere, so NAME here and
     * User.NAME address different JSON fields.
     */
    public static final String EMAIL = "EMAIL";
    public static final String NAME = "NAME";
    public static final String TOKEN = "TOKEN";

    public static final String SUCCESS = "SUCCESS";

    public static final String CHILD_UNIQUE_ID = "CHILD_UNIQUE_ID";
    public static final String PARENT_UNIQUE_ID = "PARENT_UNIQUE_ID";
    public static final String MEERKIDDO_TOKEN = "MEERKIDDO_TOKEN_PLACEHOLDER";
    public static final String ACTION_NAME_UNIQUE = "unique_of_application";

    /**
     * Holds the same "url" value as the outer URL, so either constant reads the same field.
     */
    public static class WebPage{
        public static final String url = "url";
    }

    public static class WebHistory{
        public static final String url = "url";
        public static final String time = "time";
    }

    /**
     * Declares no keys.
     */
    public static class Sms{
    }

    public static class Event{

        public static final String EVENT_TITLE = "EVENT";
        public static final String EVENT_START = "EVENT_START";
        public static final String EVENT_END = "EVENT_END";
        public static final String EVENT_TYPE = "eventType";
        public static final String WEEK_SWITCH = "WEEK_SWITCH";

        public static final String EVENT_SHIFT = "eventShift";
        public static final String SCHEDULE_UNIQUE_ID = "SCHEDULE_UNIQUE_ID";
        public static final String SCHOOL_STATE = "SCHOOL_STATE";

        /**
         * START_TIME and END_TIME share values with Device, while EVENT_START_TIME and
         * EVENT_END_TIME are separate camelCase keys.
         */
        public static final String START_TIME = "START_TIME";
        public static final String END_TIME = "END_TIME";
        public static final String EVENT_NAME = "name";
        public static final String EVENT_START_TIME = "startTime";
        public static final String EVENT_END_TIME = "endTime";
        public static final String NOTIFICATION_TIME = "notificationTime";
        public static final String NOTIFICATION_TYPE = "notificationStatus";
        public static final String EVENT_ALL_DAY = "EVENT_ALL_DAY";
        public static final String EVENT_REPEAT = "eventRepeat";
        public static final String EVENT_ID = "EVENT_ID";


        /**
         * Action codes are strings, so compare them with equals rather than ==.
         */
        public static final String ACTION_CREATE = "1";
        public static final String ACTION_UPDATE = "2";
        public static final String ACTION_DELETE = "3";
    }

    public static class Device{
        public static final String START_TIME = "START_TIME";
        public static final String END_TIME = "END_TIME";
        public static final String ACTION_NAME = "actionName";
        public static final String DEVICE_ID = "deviceId";
        public static final String DEVICE_NAME = "deviceName";
    }

    public static class User{
        public static final String USER_ID = "userId";
        public static final String NAME = "name";
    }
}
