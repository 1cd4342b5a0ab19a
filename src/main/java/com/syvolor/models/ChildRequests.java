package com.syvolor.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A child's request to use an app or a web page. acionId holds what is shown (the app's name or
 * the page's URL), actionName the package or URL it is matched by.
 * Action status: 0 open, 2 blocked (other values are app statuses copied over).
 */
public class ChildRequests implements Serializable {
    private int requestId;
    private String acionId;
    private String actionName;
    private int actionStatus;
    private String actionCategory;
    private String uniqueId;
    private String deviceId;
    private String timeZone;
    private int requestType;
    private int seen;
    private Date dateTime;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getAcionId() {
        return acionId;
    }

    public void setAcionId(String acionId) {
        this.acionId = acionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public String getActionCategory() {
        return actionCategory;
    }

    public void setActionCategory(String actionCategory) {
        this.actionCategory = actionCategory;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * 0 for an app request, any other value for a web request.
     */
    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getSeen() {
        return seen;
    }

    /**
     * When the request was made, or null when not known.
     */
    public Date getDateTime() {
        return dateTime;
    }
}
