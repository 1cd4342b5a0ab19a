/*
 * Error codes as string constants, kept package-private in com.syvolor.helpers so only that
 * package can use them.
 */
package com.syvolor.helpers;

/**
 * The values are distinct numeric strings, 9 to 18 and 21 to 24, and should be compared with
 * equals, not ==.
 */
class Errors {
    static final String ERROR_ON_DATABASE = "9";
    static final String ERROR_ON_PARAMS = "10";
    static final String ERROR_ON_AUTHENTIFICATION = "11";

    static final String ERROR_MAIL_NOT_REGISTERED = "12";
    static final String ERROR_MAIL_PASSWORD_MISMATCH = "13";
    static final String ERROR_ACCOUNT_NOT_VERIFIED = "14";
    static final String ERROR_ON_ALREADY_VERIFIED_ACCOUNT = "15";
    static final String ERROR_ON_RESTART_PASS_CODE = "16";
    static final String ERROR_ON_NOT_EXISTING_ID = "17";
    static final String ERROR_ACCOUNT_NOT_ACTIVE = "18";

    static final String ERROR_MAIL_ALREADY_REGISTERED = "21";
    static final String ERROR_ON_MAX_CHILD = "22";
    static final String ERROR_MAX_DEVICE_REACHED = "23";
    static final String ERROR_ALREADY_ACTIVE_DEVICE = "24";
}
