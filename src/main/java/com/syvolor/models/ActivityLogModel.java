/*
 * Serializable data holder for one activity-log entry: a time, a type and status, a device, and
 * one detail field per kind of event. Apart from plain getters and setters, its only logic is
 * getFormatedDate. That method reads the server time string and renders it as a localized day in
 * the device's time zone. The setters check nothing, so keeping logType consistent with the filled
 * detail is up to whoever builds the entry.
 */
package com.syvolor.models;

import android.content.Context;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One entry of the child's activity log. The log type picks which detail is filled:
 * 0 app, 1 request, 2 contact, 3 SMS, 4 call, 5 web page, 6 alert word, 7 geofence.
 * time is "yyyy-MM-dd HH:mm:ss" in server time (Europe/Belgrade).
 */
public class ActivityLogModel implements Serializable {
    /**
     * Raw server text. Only getFormatedDate parses it, so a malformed value is stored without
     * complaint.
     */
    private String time;
    private int logType;
    private int status;
    private DeviceModel deviceModel;
    /**
     * Details that are not set stay null. Readers should go by logType and expect null in the
     * other detail fields.
     */
    private ApplicationModel applicationModel;
    private ChildRequests childRequests;
    private ContactDetails contactDetails;
    private Sms smsModel;
    private CallLogs callLogsDetail;
    private WebPage webPage;
    private KeywordAlertModel keywordAlertModel;
    private GeofenceModel geofenceModel;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public ApplicationModel getApplicationModel() {
        return applicationModel;
    }

    public void setApplicationModel(ApplicationModel applicationModel) {
        this.applicationModel = applicationModel;
    }

    public ChildRequests getChildRequests() {
        return childRequests;
    }

    public void setChildRequests(ChildRequests childRequests) {
        this.childRequests = childRequests;
    }

    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    public void setContactDetails(ContactDetails contactDetails) {
        this.contactDetails = contactDetails;
    }

    public Sms getSmsModel() {
        return smsModel;
    }

    public void setSmsModel(Sms smsModel) {
        this.smsModel = smsModel;
    }

    public CallLogs getCallLogsDetail() {
        return callLogsDetail;
    }

    public void setCallLogsDetail(CallLogs callLogsDetail) {
        this.callLogsDetail = callLogsDetail;
    }

    public WebPage getWebPage() {
        return webPage;
    }

    public void setWebPage(WebPage webPage) {
        this.webPage = webPage;
    }

    public KeywordAlertModel getKeywordAlertModel() {
        return keywordAlertModel;
    }

    public void setKeywordAlertModel(KeywordAlertModel keywordAlertModel) {
        this.keywordAlertModel = keywordAlertModel;
    }

    public GeofenceModel getGeofenceModel() {
        return geofenceModel;
    }

    public void setGeofenceModel(GeofenceModel geofenceModel) {
        this.geofenceModel = geofenceModel;
    }

    /**
     * The entry's day in the device's time zone, in the user's long date form (the list's day
     * header). A time that does not parse is returned as it is; a missing time gives "".
     */
    public String getFormatedDate(Context context) {
        // Guard before parsing, since SimpleDateFormat.parse(null) throws NullPointerException,
        // which the catch below would not handle.
        if (time == null) {
            return "";
        }
        // A fresh formatter for each call, because SimpleDateFormat keeps mutable state and is not
        // safe to share across threads.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Times are read as Belgrade wall-clock time. Example: "2024-01-10 00:30:00" there is
        // 23:30 UTC on 9 January in winter (UTC+1), so a device set to UTC shows 9 January.
        serverFormat.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));
        try {
            // parse reads from the start and ignores trailing text, so "2024-01-10 00:30:00xyz"
            // still parses.
            Date date = serverFormat.parse(time);
            // The long date form follows the user's locale and system settings, so the header text
            // for the same entry differs between devices.
            DateFormat dayFormat = android.text.format.DateFormat.getLongDateFormat(context);
            dayFormat.setTimeZone(TimeZone.getDefault());
            return dayFormat.format(date);
        } catch (ParseException e) {
            // Falls back to the raw text so the header still shows something.
            return time;
        }
    }
}
