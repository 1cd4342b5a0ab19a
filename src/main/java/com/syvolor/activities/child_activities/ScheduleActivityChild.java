/*
 * Builds the events a week-view calendar shows for a child's schedule and handles the month and
 * day callbacks. onMonthChange parses each schedule entry's start and end strings into the shared
 * startTime/endTime fields, then places one occurrence or expands repeating entries over the given
 * month and the three before it. Each occurrence is built by setEventData into the shared event
 * field and then added to events by filterEvents, which checks the per-type toggles, so those two
 * calls must run in that order. Biweekly school entries go through filterSchoolEvents first, which
 * picks odd or even weeks of the year from the entry's shift and weekSwitchState.
 */
package com.syvolor.activities.child_activities;

import android.graphics.RectF;
import android.view.View;

import com.syvolor.R;
import com.syvolor.calendar.WeekViewEvent;
import com.syvolor.helpers.DateHelper;
import com.syvolor.models.EventSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleActivityChild extends BaseCalendarActivityChild {

    /**
     * Hold the clock times of the schedule entry being expanded; the load methods copy hour,
     * minute and weekday from them and compare each occurrence against startTime.
     */
    Calendar startTime, startTimeT;
    /**
     * The T fields hold the occurrence being built; each load method replaces them on every pass.
     */
    Calendar endTime, endTimeT;
    /**
     * Parsed dates of the current entry; the weekly, biweekly and monthly loaders start from them,
     * so seconds and other unset fields come from the entry and not from now.
     */
    Date startDate = null, endDate = null;
    //List to hold current month events
    public List<WeekViewEvent> events = new ArrayList<>();
    EventSchedule mEventSchedule;
    /**
     * Last occurrence built by setEventData; filterEvents adds this field, not a parameter, so it
     * must be set just before.
     */
    WeekViewEvent event;

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        events.clear();
        events = new ArrayList<>();

        // Schedule strings must match this pattern exactly or the entry is skipped.
        SimpleDateFormat createdDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (eventScheduleList.size() > 0) {
            for (int i = 0; i < eventScheduleList.size(); i++) {

                mEventSchedule = new EventSchedule();
                mEventSchedule = eventScheduleList.get(i);

                // On a parse failure the cause is logged and the entry is skipped.
                try {
                    startDate = createdDateFormat.parse(mEventSchedule.getEventStartTime());
                    endDate = createdDateFormat.parse(mEventSchedule.getEventEndTime());
                } catch (ParseException e) {
                    getLogger().withCause(e);
                    continue;
                }

                //Initializing Start and End time
                startTime = Calendar.getInstance();
                startTime.setTime(startDate);
                startTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                startTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));

                endTime = Calendar.getInstance();
                endTime.setTime(endDate);
                endTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                endTime.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));

                // Repeat 0 and 1 are treated the same: a single occurrence, except school entries
                // (type 1), which repeat every second week while isSchoolActive is set. With
                // isSchoolActive unset, a school entry with repeat 0 or 1 adds nothing.
                if (mEventSchedule.getEventRepeat() == 1 || mEventSchedule.getEventRepeat() == 0) {

                    if (mEventSchedule.getEventType() != 1) {
                        startTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
                        startTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
                        endTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                        endTime.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
                        endTime.set(Calendar.MONTH, endTime.get(Calendar.MONTH));
                        endTime.set(Calendar.YEAR, endTime.get(Calendar.YEAR));
                        // Non-school single events skip the start-time check that the repeating
                        // loaders apply.
                        setEventData(eventScheduleList.get(i).getEventId(), getEventTitle(eventScheduleList.get(i)
                                .getEventName()), startTime, endTime, mEventSchedule.getEventType());
                        filterEvents(i);
                    } else if (mEventSchedule.getEventType() == 1 && isSchoolActive) {

                        // Calendar is lenient by default, so a negative month such as newMonth - 3
                        // = -1 with year Y resolves to the last month of year Y-1. The four
                        // pickDates cover months newMonth-3 to newMonth.
                        Calendar pickDate1 = Calendar.getInstance();
                        pickDate1.set(Calendar.MONTH, newMonth - 3);
                        pickDate1.set(Calendar.YEAR, newYear);

                        Calendar pickDate2 = Calendar.getInstance();
                        pickDate2.set(Calendar.MONTH, newMonth - 2);
                        pickDate2.set(Calendar.YEAR, newYear);

                        Calendar pickDate3 = Calendar.getInstance();
                        pickDate3.set(Calendar.MONTH, newMonth - 1);
                        pickDate3.set(Calendar.YEAR, newYear);

                        Calendar pickDate4 = Calendar.getInstance();
                        pickDate4.set(Calendar.MONTH, newMonth);
                        pickDate4.set(Calendar.YEAR, newYear);

                        // Number of week rows in each month, usually 5 or 6, used as the loop
                        // bound for the biweekly loader.
                        int weeks1 = pickDate1.getActualMaximum(Calendar.WEEK_OF_MONTH);
                        int weeks2 = pickDate2.getActualMaximum(Calendar.WEEK_OF_MONTH);
                        int weeks3 = pickDate3.getActualMaximum(Calendar.WEEK_OF_MONTH);
                        int weeks4 = pickDate4.getActualMaximum(Calendar.WEEK_OF_MONTH);

                        // The steps argument is how many months before newMonth the pass covers:
                        // 3, 2, 1, then 0.
                        loadEverySecondWeekEvent(i, weeks1, newMonth, 3, newYear);
                        loadEverySecondWeekEvent(i, weeks2, newMonth, 2, newYear);
                        loadEverySecondWeekEvent(i, weeks3, newMonth, 1, newYear);
                        loadEverySecondWeekEvent(i, weeks4, newMonth, 0, newYear);
                    }

                } else {

                    Calendar pickDate1 = Calendar.getInstance();
                    pickDate1.set(Calendar.MONTH, newMonth - 3);
                    pickDate1.set(Calendar.YEAR, newYear);

                    Calendar pickDate2 = Calendar.getInstance();
                    pickDate2.set(Calendar.MONTH, newMonth - 2);
                    pickDate2.set(Calendar.YEAR, newYear);

                    Calendar pickDate3 = Calendar.getInstance();
                    pickDate3.set(Calendar.MONTH, newMonth - 1);
                    pickDate3.set(Calendar.YEAR, newYear);

                    Calendar pickDate4 = Calendar.getInstance();
                    pickDate4.set(Calendar.MONTH, newMonth);
                    pickDate4.set(Calendar.YEAR, newYear);

                    // Days per month bound the daily loop, for example 28 or 29 for the second
                    // month of a year.
                    int days1 = pickDate1.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int days2 = pickDate2.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int days3 = pickDate3.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int days4 = pickDate4.getActualMaximum(Calendar.DAY_OF_MONTH);

                    int weeks1 = pickDate1.getActualMaximum(Calendar.WEEK_OF_MONTH);
                    int weeks2 = pickDate2.getActualMaximum(Calendar.WEEK_OF_MONTH);
                    int weeks3 = pickDate3.getActualMaximum(Calendar.WEEK_OF_MONTH);
                    int weeks4 = pickDate4.getActualMaximum(Calendar.WEEK_OF_MONTH);

                    if (mEventSchedule.getEventRepeat() == 2) { //Daily Routine

                        loadEveryDayEvent(i, days1, newMonth, 3, newYear);
                        loadEveryDayEvent(i, days2, newMonth, 2, newYear);
                        loadEveryDayEvent(i, days3, newMonth, 1, newYear);
                        loadEveryDayEvent(i, days4, newMonth, 0, newYear);

                    } else if (mEventSchedule.getEventRepeat() == 3) { // Weekly Routine

                        loadEveryWeekEvent(i, weeks1, newMonth, 3, newYear);
                        loadEveryWeekEvent(i, weeks2, newMonth, 2, newYear);
                        loadEveryWeekEvent(i, weeks3, newMonth, 1, newYear);
                        loadEveryWeekEvent(i, weeks4, newMonth, 0, newYear);
                    } else if (mEventSchedule.getEventRepeat() == 4) { // Monthly Routine

                        // The monthly repeat keeps the original day of month from the entry's
                        // start date.
                        loadEveryMonthEvent(i, startTime.get(Calendar.DAY_OF_MONTH), newMonth, 3, newYear);
                        loadEveryMonthEvent(i, startTime.get(Calendar.DAY_OF_MONTH), newMonth, 2, newYear);
                        loadEveryMonthEvent(i, startTime.get(Calendar.DAY_OF_MONTH), newMonth, 1, newYear);
                        loadEveryMonthEvent(i, startTime.get(Calendar.DAY_OF_MONTH), newMonth, 0, newYear);

                    }
                }
            }
        }

        Calendar cDate = Calendar.getInstance();
        // One day is added to the first visible day before taking its month, so if that day is the
        // last of a month, the lenient Calendar rolls into the next month and the title shows the
        // next month.
        cDate.set(Calendar.DAY_OF_MONTH, mWeekView.getFirstVisibleDay().get(Calendar.DAY_OF_MONTH) + 1);
        cDate.set(Calendar.MONTH, mWeekView.getFirstVisibleDay().get(Calendar.MONTH));
        cDate.set(Calendar.YEAR, mWeekView.getFirstVisibleDay().get(Calendar.YEAR));

        String format = "MMMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, DateHelper.getLocaleBasedOnProductFlavors());
        String formattedDate = sdf.format(cDate.getTimeInMillis());
        monthNameView.setText(formattedDate);

        // Day is set to 1 first, so the month and year set next always resolve to the start of
        // that month.
        currentLoadedMonth.set(Calendar.DAY_OF_MONTH, 1);
        currentLoadedMonth.set(Calendar.YEAR,cDate.get(Calendar.YEAR));
        currentLoadedMonth.set(Calendar.MONTH,cDate.get(Calendar.MONTH));
        return events;
    }

    /**
     * Adds one occurrence per day, 1 to daysInMonth inclusive, at the schedule's start
     * and end clock times.
     */
    public void loadEveryDayEvent(int i, int daysInMonth, int newMonth, int steps, int newYear) {
        // Each pass builds fresh Calendars from now, so seconds and milliseconds come from the
        // current time. The year is set after the month, and a negative month still resolves into
        // the previous year because lenient fields are resolved together.
        for (int day = 1; day <= daysInMonth; day++) {

            startTimeT = Calendar.getInstance();
            startTimeT.set(Calendar.MONTH, newMonth - steps);
            startTimeT.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
            startTimeT.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
            startTimeT.set(Calendar.DAY_OF_MONTH, day);
            startTimeT.set(Calendar.YEAR, newYear);

            endTimeT = Calendar.getInstance();
            endTimeT.set(Calendar.MONTH, newMonth - steps);
            endTimeT.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
            endTimeT.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
            endTimeT.set(Calendar.DAY_OF_MONTH, day);
            endTimeT.set(Calendar.YEAR, newYear);

            // The raw event name is used here, while the single and biweekly paths pass it through
            // getEventTitle.
            setEventData(eventScheduleList.get(i).getEventId(), eventScheduleList.get(i)
                            .getEventName(), startTimeT, endTimeT,
                    eventScheduleList.get(i).getEventType());

            // Occurrences that start before the entry's own start time are dropped, so a daily
            // routine never appears before the day it was created.
            if (startTime.getTime().getTime() <= event.getStartTime().getTime().getTime()) {
                filterEvents(i);
            }
        }
    }

    /**
     * Covers weeks 1 to weekOfMonth, every week row of the month.
     */
    public void loadEveryWeekEvent(int i, int weekOfMonth, int newMonth, int steps, int newYear) {
        // Setting WEEK_OF_MONTH and then DAY_OF_WEEK places the occurrence on the entry's weekday
        // in week row `week`. Rows that cross a month edge can resolve to a date in the adjacent
        // month.
        for (int week = 1; week <= weekOfMonth; week++) {

            startTimeT = Calendar.getInstance();
            startTimeT.setTime(startDate);
            startTimeT.set(Calendar.MONTH, newMonth - steps);
            startTimeT.set(Calendar.WEEK_OF_MONTH, week);
            startTimeT.set(Calendar.DAY_OF_WEEK, startTime.get(Calendar.DAY_OF_WEEK));
            startTimeT.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
            startTimeT.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
            startTimeT.set(Calendar.YEAR, newYear);

            endTimeT = Calendar.getInstance();
            endTimeT.setTime(endDate);
            endTimeT.set(Calendar.MONTH, newMonth - steps);
            endTimeT.set(Calendar.WEEK_OF_MONTH, week);
            // The end takes endTime's weekday, so an entry that ends on a later day than it starts
            // keeps that span in every week.
            endTimeT.set(Calendar.DAY_OF_WEEK, endTime.get(Calendar.DAY_OF_WEEK));
            endTimeT.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
            endTimeT.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
            endTimeT.set(Calendar.YEAR, newYear);

            setEventData(eventScheduleList.get(i).getEventId(), eventScheduleList.get(i)
                            .getEventName(), startTimeT, endTimeT,
                    eventScheduleList.get(i).getEventType());

            // Same rule as the daily loader: only occurrences at or after the entry's first start
            // are kept.
            if (startTime.getTime().getTime() <= event.getStartTime().getTime().getTime()) {
                filterEvents(i);
            }

        }
    }

    /**
     * Places one occurrence in month newMonth - steps on dayOfMonth. With a lenient Calendar, day
     * 31 in a 30-day month resolves to the first of the next month.
     */
    public void loadEveryMonthEvent(int i, int dayOfMonth, int newMonth, int steps, int newYear) {

        startTimeT = Calendar.getInstance();
        startTimeT.setTime(startDate);
        startTimeT.set(Calendar.MONTH, newMonth - steps);
        startTimeT.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        startTimeT.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
        startTimeT.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
        startTimeT.set(Calendar.YEAR, newYear);

        endTimeT = Calendar.getInstance();
        endTimeT.setTime(endDate);
        endTimeT.set(Calendar.MONTH, newMonth - steps);
        endTimeT.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        endTimeT.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
        endTimeT.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
        endTimeT.set(Calendar.YEAR, newYear);

        setEventData(eventScheduleList.get(i).getEventId(), eventScheduleList.get(i)
                        .getEventName(), startTimeT, endTimeT,
                eventScheduleList.get(i).getEventType());

        // Filtered only by the start-time check, as in the other loaders.
        if (startTime.getTime().getTime() <= event.getStartTime().getTime().getTime()) {
            filterEvents(i);
        }

    }

    /**
     * Replaces the shared event field with a new event and colors it by type; types 2 and 6 share
     * one color, and any other type keeps the event's default color.
     */
    public void setEventData(String eventId, String eventName, Calendar startTime, Calendar endTime, int eventType) {

        event = new WeekViewEvent(eventId, eventName, startTime, endTime);
        event.setId(eventId);
        if (eventType == 1) {
            event.setColor(getResources().getColor(R.color.school_button_color));
        } else if (eventType == 2) {
            event.setColor(getResources().getColor(R.color.home_work_button_color));
        } else if (eventType == 3) {
            event.setColor(getResources().getColor(R.color.activity_button_color));
        } else if (eventType == 4) {
            event.setColor(getResources().getColor(R.color.reminder_button_color));
        } else if (eventType == 5) {
            event.setColor(getResources().getColor(R.color.sleep_button_color));
        } else if (eventType == 6) {
            event.setColor(getResources().getColor(R.color.home_work_button_color));
        }
    }

    /**
     * Adds the shared event only when its entry type's toggle is on; type 6 and unknown types are
     * never added.
     */
    public void filterEvents(int i) {

        if ((eventScheduleList.get(i).getEventType() == 1) && (loadSchoolEvents)) {
            events.add(event);
        } else if ((eventScheduleList.get(i).getEventType() == 3) && (loadActivitiesEvents)) {
            events.add(event);
        } else if ((eventScheduleList.get(i).getEventType() == 2) && (loadHomeWorkEvents)) {
            events.add(event);
        } else if ((eventScheduleList.get(i).getEventType() == 4) && (loadReminderEvents)) {
            events.add(event);
        } else if ((eventScheduleList.get(i).getEventType() == 5) && (loadSleepEvents)) {
            events.add(event);
        }
    }

    /**
     * Builds the same weekday slots as loadEveryWeekEvent, but hands each one to
     * filterSchoolEvents, which decides by week parity whether it is added.
     */
    public void loadEverySecondWeekEvent(int i, int weekOfMonth, int newMonth, int steps, int newYear) {
        for (int week = 1; week <= weekOfMonth; week++) {

            startTimeT = Calendar.getInstance();
            startTimeT.setTime(startDate);
            startTimeT.set(Calendar.MONTH, newMonth - steps);
            startTimeT.set(Calendar.WEEK_OF_MONTH, week);
            startTimeT.set(Calendar.DAY_OF_WEEK, startTime.get(Calendar.DAY_OF_WEEK));
            startTimeT.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
            startTimeT.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
            startTimeT.set(Calendar.YEAR, newYear);

            endTimeT = Calendar.getInstance();
            endTimeT.setTime(endDate);
            endTimeT.set(Calendar.MONTH, newMonth - steps);
            endTimeT.set(Calendar.WEEK_OF_MONTH, week);
            endTimeT.set(Calendar.DAY_OF_WEEK, endTime.get(Calendar.DAY_OF_WEEK));
            endTimeT.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
            endTimeT.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
            endTimeT.set(Calendar.YEAR, newYear);

            setEventData(eventScheduleList.get(i).getEventId(), getEventTitle(eventScheduleList.get(i)
                            .getEventName()), startTimeT, endTimeT,
                    eventScheduleList.get(i).getEventType());

            // Parity of the occurrence's week of the year: week 14 gives 0 (even), week 15 gives 1
            // (odd).
            int weekPtrn = startTimeT.get(Calendar.WEEK_OF_YEAR);
            weekPtrn = weekPtrn % 2;
            // Shift 1 and 2 choose alternating weeks; shift 0 and 3 mean every week.
            int shift = eventScheduleList.get(i).getEventShift();

            filterSchoolEvents(i, shift, weekPtrn);
        }
    }

    /**
     * After the start-time check, weekSwitchState 0 shows shift 1 on odd weeks and shift 2 on even
     * weeks, and state 1 swaps them. Shift 0 and 3 pass in both states, and any other
     * weekSwitchState adds nothing. Example: week 14 with state 0 admits shift 0, 2 and 3 only.
     */
    public void filterSchoolEvents(int i, int shift, int weekPtrn) {

        if (startTime.getTime().getTime() <= event.getStartTime().getTime().getTime()) {
            if (weekSwitchState == 0) {
                if (weekPtrn != 0 && shift == 1) {
                    filterEvents(i);
                } else if (weekPtrn == 0 && shift == 2) {
                    filterEvents(i);
                } else if (shift == 3 || shift == 0) {
                    filterEvents(i);
                }
            } else if (weekSwitchState == 1) {
                if (weekPtrn == 0 && shift == 1) {
                    filterEvents(i);
                } else if (weekPtrn != 0 && shift == 2) {
                    filterEvents(i);
                } else if (shift == 3 || shift == 0) {
                    filterEvents(i);
                }
            }
        }
    }

    @Override
    public void onDateClick(int newYear, int newMonth, int newDay) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(newYear, newMonth, newDay, 23, 59, 59);
        // The selected date is the end of that day, so today and later dates pass. Earlier dates
        // only raise a message.
        if (selectedDate.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            showAlertDialogMessage(getResources().getString(R.string.date_error));
        } else {
            // Switches from the month grid to the week view at the chosen date, and moves the
            // drawer selection to item 1 so it matches the day view.
            mWeekView.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.GONE);
            result.deselect(2L);
            result.deselect(3L);
            result.setSelection(result.getDrawerItem(1L));
            mWeekView.goToDate(selectedDate);
            loadOneDayView();
        }
    }

    private void updateTitle(int newYear, int newMonth) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(newYear, newMonth, 1);
    }

    @Override
    public void onMonthChange(int newYear, int newMonth, int direction) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(newYear, newMonth, 1);
        // Only the first day of the new month is kept as the loaded month; the displayed events
        // come from the week view's own onMonthChange(year, month) call.
        currentLoadedMonth.set(newYear,newMonth,1);
        updateTitle(newYear, newMonth);
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // Delegates to the detail screen with the tapped event as built by setEventData.
        openEventDetailsView(event);
    }
}
