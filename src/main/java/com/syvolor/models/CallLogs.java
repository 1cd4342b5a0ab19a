package com.syvolor.models;

import com.syvolor.helpers.DateHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * A call on the child's phone. The call type is numeric text: "1" incoming, "2" outgoing,
 * "3" missed. callTypeName is the contact's name (may be the text "null"); callDate is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class CallLogs implements Serializable {
    private String callType;
    private String callTypeName;
    private String callerPhoneNumber;
    private String callDuration;
    private String deviceName;
    private String callDate;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallTypeName() {
        return callTypeName;
    }

    public void setCallTypeName(String callTypeName) {
        this.callTypeName = callTypeName;
    }

    public String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    /**
     * The call date read from callDate, for sorting; null when missing or unreadable.
     */
    public Date getDateTime() {
        return DateHelper.parseServerTime(callDate);
    }
}
