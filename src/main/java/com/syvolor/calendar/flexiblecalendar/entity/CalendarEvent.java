package com.syvolor.calendar.flexiblecalendar.entity;

/**
 * An event as the month grid shows it: one dot in this colour (a colour resource id).
 */
public class CalendarEvent {
    private final int color;

    public CalendarEvent(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
