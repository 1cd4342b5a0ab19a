package com.syvolor.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * The device's time zone, for example "Europe/Belgrade".
     */
    public static String getCurrentTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" time given in zoneId to the same format in the device's
     * zone: "2024-01-10 12:00:00" in Europe/Belgrade gives "2024-01-10 11:00:00" on a UTC device.
     * A time that does not parse is returned unchanged.
     */
    public static String getConvertedTime2(String zoneId, String time) {
        SimpleDateFormat source = new SimpleDateFormat(GlobalConstants.DEFAULT_SERVER_TIME_FORMAT, Locale.US);
        source.setTimeZone(TimeZone.getTimeZone(zoneId));
        SimpleDateFormat target = new SimpleDateFormat(GlobalConstants.DEFAULT_SERVER_TIME_FORMAT, Locale.US);
        target.setTimeZone(TimeZone.getDefault());
        try {
            return target.format(source.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time as a Date; null when it is null or does not parse.
     */
    public static Date parseServerTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(GlobalConstants.DEFAULT_SERVER_TIME_FORMAT).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The app has one flavour, for Serbia: dates are written in Serbian, Latin script.
     */
    public static Locale getLocaleBasedOnProductFlavors() {
        return Locale.forLanguageTag("sr-Latn-RS");
    }
}
