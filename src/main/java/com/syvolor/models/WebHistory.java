package com.syvolor.models;

import com.syvolor.helpers.DateHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * One visit in the child's browsing history. Status 2 means the page is blocked.
 */
public class WebHistory implements Serializable {
    /** The page's id on the block list. */
    private int id;
    private String url;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String time;
    private int status;
    private String childId;
    private String deviceId;
    private String deviceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getChildId() {
        return childId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The visit time read from time, for sorting; null when time is missing or does not parse.
     */
    public Date getDateTime() {
        return DateHelper.parseServerTime(time);
    }
}
