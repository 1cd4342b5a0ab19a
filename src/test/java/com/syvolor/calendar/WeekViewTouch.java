package com.syvolor.calendar;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/** Taps on a WeekView's day columns, and the events a column shows. */
public final class WeekViewTouch {

    /** Taps the middle of the column of day index dayIndex (0 = first visible day) at minuteOfDay. */
    public static void tap(WeekView view, int dayIndex, int minuteOfDay) {
        float x = view.dayLeft(dayIndex) + view.dayWidth() / 2, y = view.yOf(minuteOfDay);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** How many day columns the view shows. */
    public static int columns(WeekView view) {
        int columns = 0;
        while (view.dayLeft(columns) < view.getWidth()) {
            columns++;
        }
        return columns;
    }

    /** The events drawn in the column of day index dayIndex. */
    public static List<WeekViewEvent> shown(WeekView view, int dayIndex) {
        List<WeekViewEvent> events = new ArrayList<>();
        for (WeekView.Placed placed : view.placeEvents(dayIndex)) {
            events.add(placed.event);
        }
        return events;
    }
}
