package com.syvolor.models;

import com.syvolor.helpers.DateHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * A text message on the child's phone: the other side's number, the text, the time
 * ("yyyy-MM-dd HH:mm:ss") and the direction (0 received, any other value sent).
 */
public class Sms implements Serializable {
    private String number;
    private String msg;
    private String time;
    private int isOutgoing;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The other side's number (the SMS provider calls it the address).
     */
    public String getAddress() {
        return number;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsOutgoing() {
        return isOutgoing;
    }

    public void setIsOutgoing(int isOutgoing) {
        this.isOutgoing = isOutgoing;
    }

    /**
     * The time read from time, for sorting; null when missing or unreadable.
     */
    public Date getDateTime() {
        return DateHelper.parseServerTime(time);
    }
}
