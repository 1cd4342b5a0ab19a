package com.syvolor.calendar;

import java.util.Calendar;
import java.util.List;

/**
 * Loads WeekView's events a month at a time. A period is a month: index = year * 12 + month
 * (Calendar.MONTH, 0-based); the listener gets the month 1-based.
 */
public class MonthLoader implements WeekViewLoader {

    private final MonthChangeListener mOnMonthChangeListener;

    public MonthLoader(MonthChangeListener listener) {
        this.mOnMonthChangeListener = listener;
    }

    @Override
    public double toWeekViewPeriodIndex(Calendar instance) {
        return instance.get(Calendar.YEAR) * 12 + instance.get(Calendar.MONTH);
    }

    @Override
    public List<? extends WeekViewEvent> onLoad(int periodIndex) {
        return mOnMonthChangeListener.onMonthChange(periodIndex / 12, periodIndex % 12 + 1);
    }

    public interface MonthChangeListener {
        /**
         * @param newMonth 1-based (1 = January).
         */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }
}
