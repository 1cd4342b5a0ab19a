/*
 * Serializable holder for one child of the parent, with the child's devices, geofences and alert
 * words. The list getters return the stored lists themselves, so callers that add to them change
 * this model directly.
 */
package com.syvolor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A child of the parent. The id is numeric text. The device list stays null for a child without
 * devices; the geofence and alert-word lists start empty, since callers add to them directly.
 */
public class ChildModel implements Serializable {
    private String childId;
    private String parentId;
    private String parentMail;
    private String name;
    private String surname;
    /**
     * Callers must null-check before iterating, because getDeviceModelList does not replace null
     * with an empty list.
     */
    private List<DeviceModel> deviceModelList;
    private List<GeofenceModel> geofencesList = new ArrayList<>();
    private List<KeywordAlertModel> keywordAlertModelList = new ArrayList<>();

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentMail() {
        return parentMail;
    }

    public void setParentMail(String parentMail) {
        this.parentMail = parentMail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public List<DeviceModel> getDeviceModelList() {
        return deviceModelList;
    }

    public void setDeviceModelList(List<DeviceModel> deviceModelList) {
        this.deviceModelList = deviceModelList;
    }

    public List<GeofenceModel> getGeofencesList() {
        return geofencesList;
    }

    /**
     * Replaces the list outright. Passing null brings back the null case that the empty start
     * avoids, and later adds through the getter would then throw.
     */
    public void setGeofencesList(List<GeofenceModel> geofencesList) {
        this.geofencesList = geofencesList;
    }

    /**
     * With no setter, this list is never replaced and never null; entries are added through the
     * returned list.
     */
    public List<KeywordAlertModel> getKeywordAlertModelList() {
        return keywordAlertModelList;
    }
}
