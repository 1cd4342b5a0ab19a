package com.syvolor.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * A reported position of a device: latitude and longitude as decimal text, and the report time
 * "yyyy-MM-dd HH:mm:ss" in server time (Europe/Belgrade), kept as both time and date (date sorts
 * as text).
 */
public class LocationModel implements Serializable {
    private String lat;
    private String lng;
    private String time;
    private String date;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The date in the device's time zone as "HH:mm dd.MM.yyyy" (the time comes first: the map
     * reads it back with "HH:mm"). A date that does not parse is returned as it is; a missing
     * date gives "".
     */
    public String getFormatedDate() {
        if (date == null) {
            return "";
        }
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverFormat.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));
        SimpleDateFormat shownFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
        shownFormat.setTimeZone(TimeZone.getDefault());
        try {
            return shownFormat.format(serverFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
