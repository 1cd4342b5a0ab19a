package com.syvolor.utils;

import android.util.Log;

/**
 * Logcat logger bound to one tag. log() returns the logger, so a cause can follow it:
 * logger.log("message").withCause(e).
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger withTag(String tag) {
        return new Logger(tag);
    }

    public Logger log(String message) {
        Log.d(tag, String.valueOf(message));
        return this;
    }

    public Logger withCause(Throwable cause) {
        Log.e(tag, String.valueOf(cause), cause);
        return this;
    }

    public void logException(Exception e) {
        Log.e(tag, "exception", e);
    }
}
