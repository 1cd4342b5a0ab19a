/*
 * Shared string keys and codes: intent actions and extras, notification type codes,
 * fragment-position keys, date-time patterns with a zone ID, and a password rule.
 */
package com.syvolor.utils

const val OPEN_APP_INTENT = "OPEN_APP_INTENT"
const val OPEN_KEYWORD_INTENT = "OPEN_KEYWORD_INTENT"
const val OPEN_WEB_INTENT = "OPEN_WEB_INTENT"
const val OPEN_LOCATION_INTENT = "OPEN_LOCATION_INTENT"
const val OPEN_INTENT = "OPEN_INTENT"
const val BROADCAST_ACTION_CHILD_REQUEST = "BROADCAST_ACTION_CHILD_REQUEST"

/**
 * The notification types are numeric strings, so compare them as strings: "100", not the int 100.
 */
const val NOTIFICATION_TYPE_APP = "100"
const val NOTIFICATION_TYPE_WEB = "101"
const val NOTIFICATION_TYPE_WORDS = "102"
const val NOTIFICATION_TYPE_PARENT_RESPONSE = "103"
const val NOTIFICATION_TYPE_GEOFENCR_IN = "104"
const val NOTIFICATION_TYPE_GEOFENCR_OUT = "105"

const val PARENT_APPS_FRAGMENT_POSITION = "PARENT_APPS_FRAGMENT_POSITION"
const val PARENT_WEB_FRAGMENT_POSITION = "PARENT_WEB_FRAGMENT_POSITION"

/**
 * HH is the 24-hour field, so a server time of 2:05:09 in the afternoon formats as "14:05".
 */
const val HOURS_MINUTES_TIME_FORMAT = "HH:mm"
const val TIME_FORMAT_FROM_SERVER = "yyyy-MM-dd HH:mm:ss"
/**
 * An IANA zone ID, accepted by TimeZone.getTimeZone and ZoneId.of.
 */
const val SERVER_TIME_ZONE = "Europe/Belgrade"

/**
 * The lookaheads require a digit, a lowercase letter, an uppercase letter, one listed symbol and
 * no whitespace, with 8 to 14 characters in total. Abcdef1! matches, while abcdef1! fails because
 * it has no uppercase letter.
 */
const val REGEX_PASSWORD = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!\"\\$%&#'()*+,-./:;<=>?@^_`{|}~])(?=\\S+$).{8,14}\$"

// conts used in intent (notifications)
const val CHILD_DEVICE_ID_NOTIFICATIONS = "CHILD_DEVICE_ID_NOTIFICATIONS"
const val CHILD_NAME_NOTIFICATION = "CHILD_NAME_NOTIFICATION"
const val CHILD_ID = "CHILD_ID"
const val CHILD_ID_THET_CONTAINS_KEYWORD = "CHILD_ID_THET_CONTAINS_KEYWORD"
