package com.syvolor.models;

import java.io.Serializable;

/**
 * A web page on the child's block list, or a visited page in the activity log.
 * Status is text: "2" means blocked.
 */
public class WebPage implements Serializable {
    private int id;
    private String url;
    private String status;
    private String childId;
    private String deviceId;
    private String deviceName;
    private String dateOfVisit;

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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public String getDateOfVisit() {
        return dateOfVisit;
    }

    public void setDateOfVisit(String dateOfVisit) {
        this.dateOfVisit = dateOfVisit;
    }
}
