package com.syvolor.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A child's device. The last sync time is kept as "yyyy-MM-dd HH:mm:ss" in server time
 * (Europe/Belgrade), whatever zone it arrived in; a device that has not synced for
 * INACTIVE_AFTER_MILLIS counts as inactive. The list fields start empty, because screens read
 * them on devices whose lists were never filled.
 */
public class DeviceModel implements Serializable {
    private static final String SERVER_TIME_ZONE = "Europe/Belgrade";
    private static final String SYNC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * A device that has not synced for a day is reported as inactive.
     */
    public static final long INACTIVE_AFTER_MILLIS = 24L * 60 * 60 * 1000;

    private int deviceId;
    private int childId;
    private String name;
    private String deviceNativeId;
    private String batteryStatus;
    private int locationStatus;
    private boolean securtyStatus;
    private String synchronizationDate;
    private boolean fireInactiveNotification;
    private List<LocationModel> locationsList = new ArrayList<>();
    private ArrayList<AppCategoryModel> categoryModelList = new ArrayList<>();
    private ArrayList<ApplicationModel> explicitAppsList = new ArrayList<>();
    private List<ChildRequests> childRequestsModelList = new ArrayList<>();

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceNativeId() {
        return deviceNativeId;
    }

    public void setDeviceNativeId(String deviceNativeId) {
        this.deviceNativeId = deviceNativeId;
    }

    /**
     * Battery level in percent, as text.
     */
    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public int getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(int locationStatus) {
        this.locationStatus = locationStatus;
    }

    public boolean isSecurtyStatus() {
        return securtyStatus;
    }

    public void setSecurtyStatus(boolean securtyStatus) {
        this.securtyStatus = securtyStatus;
    }

    /**
     * The last sync in server time, or null when the device never synced.
     */
    public String getSynchronizationDate() {
        return synchronizationDate;
    }

    /**
     * Reads date as a wall-clock time in timeZoneId and stores it converted to server time. Text
     * that does not parse is stored as it came.
     */
    public void setSynchronizationDate(String date, String timeZoneId) {
        SimpleDateFormat source = new SimpleDateFormat(SYNC_DATE_FORMAT);
        source.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        SimpleDateFormat target = new SimpleDateFormat(SYNC_DATE_FORMAT);
        target.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
        try {
            this.synchronizationDate = target.format(source.parse(date));
        } catch (ParseException | NullPointerException e) {
            this.synchronizationDate = date;
        }
    }

    /**
     * True when the last sync is less than INACTIVE_AFTER_MILLIS ago. A device with no readable
     * sync time is not active.
     */
    public boolean isDeviceActiveBySyncTime() {
        if (synchronizationDate == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(SYNC_DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone(SERVER_TIME_ZONE));
        try {
            Date lastSync = format.parse(synchronizationDate);
            return System.currentTimeMillis() - lastSync.getTime() < INACTIVE_AFTER_MILLIS;
        } catch (ParseException e) {
            return false;
        }
    }

    public boolean isFireInactiveNotification() {
        return fireInactiveNotification;
    }

    public void setFireInactiveNotification(boolean fireInactiveNotification) {
        this.fireInactiveNotification = fireInactiveNotification;
    }

    public List<LocationModel> getLocationsList() {
        return locationsList;
    }

    public void setLocationsList(List<LocationModel> locationsList) {
        this.locationsList = locationsList;
    }

    public ArrayList<AppCategoryModel> getCategoryModelList() {
        return categoryModelList;
    }

    public void setCategoryModelList(ArrayList<AppCategoryModel> categoryModelList) {
        this.categoryModelList = categoryModelList;
    }

    public ArrayList<ApplicationModel> getExplicitAppsList() {
        return explicitAppsList;
    }

    public List<ChildRequests> getChildRequestsModelList() {
        return childRequestsModelList;
    }

    public void setChildRequestsModelList(List<ChildRequests> childRequestsModelList) {
        this.childRequestsModelList = childRequestsModelList;
    }
}
