package com.syvolor.models;

import java.io.Serializable;

/**
 * An app installed on a child's device, with its blocking state and time limit. Passed between
 * screens as the Serializable extra "app_model".
 * Status: 0 neutral, 1 allowed, 2 blocked, 3 daily hours, 4 time interval.
 */
public class ApplicationModel implements Serializable {
    private int app_id;
    private String app_name;
    private String app_package;
    private String category;
    private int status;
    private String deviceId;
    /** "HH:mm" */
    private String startTime;
    /** "HH:mm" */
    private String endTime;
    private int hours;
    private String allowedTime;
    /** Seven slots, Monday first; a chosen day holds its number (1-7), any other slot 0 or null. */
    private Integer[] days;

    public String getApp_name() {
        return app_name;
    }

    /**
     * Sets the shown name; defaultName is used instead when the name is missing (null or the text
     * "null" that JSON null reads as).
     */
    public void setApp_name(String app_name, String defaultName) {
        if ((app_name == null || app_name.equals("null")) && defaultName != null) {
            this.app_name = defaultName;
        } else {
            this.app_name = app_name;
        }
    }

    public String getApp_package() {
        return app_package;
    }

    public void setApp_package(String app_package) {
        this.app_package = app_package;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setAllowedTime(String allowedTime) {
        this.allowedTime = allowedTime;
    }

    public Integer[] getDays() {
        return days;
    }

    public void setDays(Integer[] days) {
        this.days = days;
    }
}
