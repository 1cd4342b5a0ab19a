package com.syvolor.models;

import java.io.Serializable;

/**
 * An event of the child's schedule. Start and end are "yyyy-MM-dd HH:mm:ss".
 * Type: 1 school, 2 homework, 3 activity, 4 reminder, 5 sleep, 6 application.
 * Repeat: 1 (or 0) none, 2 daily, 3 weekly, 4 monthly. Shift (school): 1 and 2 the alternating
 * weeks' shifts, 3 every week.
 */
public class EventSchedule implements Serializable {
    private String eventId;
    private String eventUniqueId;
    private String eventName;
    private String eventStartTime;
    private String eventEndTime;
    private int notificationType;
    private String notificationTime;
    private int eventShift;
    private int eventType;
    private int eventRepeat;
    private int eventAllDay;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventUniqueId(String eventUniqueId) {
        this.eventUniqueId = eventUniqueId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    /**
     * Minutes before the event, kept as the text it came in: bare minutes ("30") from the editor,
     * or the clock form the editor sends to the server ("1970-01-01 00:30", seconds allowed).
     */
    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    /**
     * The minutes before the event: "30" gives 30, "1970-01-01 01:30" gives 90. Missing or
     * unreadable text gives 0.
     */
    public int getNotificationTime() {
        if (notificationTime == null) {
            return 0;
        }
        String value = notificationTime.trim();
        try {
            if (value.contains(":")) {
                String[] clock = value.substring(value.lastIndexOf(' ') + 1).split(":");
                return Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]);
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int getEventShift() {
        return eventShift;
    }

    public void setEventShift(int eventShift) {
        this.eventShift = eventShift;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getEventRepeat() {
        return eventRepeat;
    }

    public void setEventRepeat(int eventRepeat) {
        this.eventRepeat = eventRepeat;
    }

    public int getEventAllDay() {
        return eventAllDay;
    }
}
