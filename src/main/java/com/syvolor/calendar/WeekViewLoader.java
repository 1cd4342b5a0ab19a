/*
 * Contract that maps a Calendar to a period index and loads that period's events.
 */
package com.syvolor.calendar;

import java.util.Calendar;
import java.util.List;

public interface WeekViewLoader {

    double toWeekViewPeriodIndex(Calendar instance);

    List<? extends WeekViewEvent> onLoad(int periodIndex);
}
