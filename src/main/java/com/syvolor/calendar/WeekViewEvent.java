package com.syvolor.calendar;

import java.util.Calendar;

/**
 * One event drawn by WeekView: its id, name, start and end, and fill colour (ARGB; 0 = the view's
 * default colour).
 */
public class WeekViewEvent {
    private String mId;
    private final String mName;
    private final Calendar mStartTime;
    private final Calendar mEndTime;
    private int mColor;

    public WeekViewEvent(String id, String name, Calendar startTime, Calendar endTime) {
        this.mId = id;
        this.mName = name;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }
}
