/*
 * Turns the stored schedule entries into WeekViewEvent items for a calendar screen and opens the
 * event editor from taps on it. onMonthChange parses each entry's start and end, then either adds
 * one event or expands its repeat rule over the requested month and the three before it through
 * the load methods. Each loader builds an event with setEventData into the shared field event, and
 * filterEvents, directly or through filterSchoolEvents, copies that field into the events list
 * when the type's load flag and, for school entries, the shift and week parity allow. The fields
 * startTime, endTime, startDate and endDate hold the entry being expanded, so the loaders only
 * work inside that loop, after the parse. onDateClick and onAddEventClicked refuse past times,
 * while onEventClick and onAddEventClicked launch CreateEventActivityParent.
 */
package com.syvolor.activities.parent_activites;

import android.content.Intent;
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

public class ScheduleActivityParent extends BaseCalendarActivity {

    /**
     * Rebuilt on every onMonthChange call and returned from it; the loaders and filterEvents
     * append to it.
     */
    public List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

    /**
     * The event most recently built by setEventData; filterEvents and filterSchoolEvents test and
     * add this field, so each must run right after the setEventData call for the occurrence it
     * means.
     */
    WeekViewEvent event;
    EventSchedule mEventSchedule;
    /**
     * startTime and endTime hold the parsed times of the entry being expanded; the loaders copy
     * their hour, minute and weekday, and startTime is the earliest start an occurrence may have.
     */
    Calendar startTime;
    /**
     * Scratch calendars for the occurrence a loader is building; each pass makes new instances, so
     * one occurrence never shares a Calendar object with the next.
     */
    Calendar startTimeT;
    Calendar endTime;
    Calendar endTimeT;
    /**
     * Parse results for the current entry; the weekly, two-weekly and monthly loaders start from
     * these, so seconds come from the stored time.
     */
    Date startDate = null;
    Date endDate = null;

    /**
     * Returns the list built from every schedule entry for the four months ending at newMonth, and
     * also sets the month title and currentLoadedMonth.
     */
    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Populate the week view with some events.
        events.clear();
        events = new ArrayList<WeekViewEvent>();

        // Matches the pattern onAddEventClicked uses for its START_TIME and END_TIME extras.
        SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (eventScheduleList.size() > 0) {
            for (int i = 0; i < eventScheduleList.size(); i++) {
                mEventSchedule = new EventSchedule();
                mEventSchedule = eventScheduleList.get(i);
                try {
                    // The stored times use the pattern yyyy-MM-dd HH:mm:ss. If parsing fails, the
                    // entry is skipped.
                    startDate = sdfParser.parse(mEventSchedule.getEventStartTime());
                    endDate = sdfParser.parse(mEventSchedule.getEventEndTime());

                } catch (ParseException e) {
                    getLogger().withCause(e);
                    continue;
                }

                // New event for month
                startTime = Calendar.getInstance();
                startTime.setTime(startDate);
                startTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                startTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
                endTime = Calendar.getInstance();
                endTime.setTime(endDate);
                endTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                endTime.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));

                // Repeat 0 or 1 gives a single occurrence for types other than 1; type 1, the type
                // filterEvents ties to loadSchoolEvents, is instead expanded week by week and
                // filtered by shift.
                if (mEventSchedule.getEventRepeat() == 1 || mEventSchedule.getEventRepeat() == 0) {
                    if (mEventSchedule.getEventType() != 1) {
                        startTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
                        startTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
                        endTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                        endTime.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
                        endTime.set(Calendar.MONTH, endTime.get(Calendar.MONTH));
                        endTime.set(Calendar.YEAR, endTime.get(Calendar.YEAR));

                        // setEventData must come first, because filterEvents adds the field event
                        // that it has just set.
                        setEventData(eventScheduleList.get(i).getEventId(), getEventTitle(eventScheduleList.get(i)
                                .getEventName()), startTime, endTime, mEventSchedule.getEventType());
                        filterEvents(i);
                    } else if (mEventSchedule.getEventType() == 1) {
                        // When isSchoolActive is false, type 1 entries with repeat 0 or 1 produce
                        // nothing.
                        if (isSchoolActive) {
                            Calendar pickDate1 = Calendar.getInstance();
                            // Covers month newMonth - steps for steps 3 down to 0. Calendar is
                            // lenient by default, so a month below 0 resolves into the year
                            // before: with newMonth 1, newMonth - 3 is -2, which is November of
                            // newYear - 1.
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

                            // The number of weeks each month spans is the upper bound of the
                            // loader's x loop.
                            int week1 = pickDate1.getActualMaximum(Calendar.WEEK_OF_MONTH);
                            int week2 = pickDate2.getActualMaximum(Calendar.WEEK_OF_MONTH);
                            int week3 = pickDate3.getActualMaximum(Calendar.WEEK_OF_MONTH);
                            int week4 = pickDate4.getActualMaximum(Calendar.WEEK_OF_MONTH);
                            loadEverySecondWeekEvent(i, week1, newMonth, 3, newYear);
                            loadEverySecondWeekEvent(i, week2, newMonth, 2, newYear);
                            loadEverySecondWeekEvent(i, week3, newMonth, 1, newYear);
                            loadEverySecondWeekEvent(i, week4, newMonth, 0, newYear);
                        }
                    }
                } else {
                    // Any repeat other than 0 or 1 lands here whatever the type and
                    // isSchoolActive; only 2, 3 and 4 add events, and other values add nothing.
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

                    // Day counts bound the daily loader and week counts the weekly one; both are
                    // computed whatever the repeat value.
                    int days1 = pickDate1.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int days2 = pickDate2.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int days3 = pickDate3.getActualMaximum(Calendar.DAY_OF_MONTH);
                    int days4 = pickDate4.getActualMaximum(Calendar.DAY_OF_MONTH);

                    int weeks1 = pickDate1.getActualMaximum(Calendar.WEEK_OF_MONTH);
                    int weeks2 = pickDate2.getActualMaximum(Calendar.WEEK_OF_MONTH);
                    int weeks3 = pickDate3.getActualMaximum(Calendar.WEEK_OF_MONTH);
                    int weeks4 = pickDate4.getActualMaximum(Calendar.WEEK_OF_MONTH);

                    if (mEventSchedule.getEventRepeat() == 2) {
                        loadEveryDayEvent(i, days1, newMonth, 3, newYear);
                        loadEveryDayEvent(i, days2, newMonth, 2, newYear);
                        loadEveryDayEvent(i, days3, newMonth, 1, newYear);
                        loadEveryDayEvent(i, days4, newMonth, 0, newYear);
                    } else if (mEventSchedule.getEventRepeat() == 3) {
                        loadEveryWeekEvent(i, weeks1, newMonth, 3, newYear);
                        loadEveryWeekEvent(i, weeks2, newMonth, 2, newYear);
                        loadEveryWeekEvent(i, weeks3, newMonth, 1, newYear);
                        loadEveryWeekEvent(i, weeks4, newMonth, 0, newYear);
                    } else if (mEventSchedule.getEventRepeat() == 4) {
                        // The start day of month is passed as dayOfMonth, so every month gets one
                        // occurrence on that day.
                        loadEveryMonthEvent(i, startTime.get(Calendar.DAY_OF_MONTH), newMonth, 3, newYear);
                        loadEveryMonthEvent(i, startTime.get(Calendar.DAY_OF_MONTH), newMonth, 2, newYear);
                        loadEveryMonthEvent(i, startTime.get(Calendar.DAY_OF_MONTH), newMonth, 1, newYear);
                        loadEveryMonthEvent(i, startTime.get(Calendar.DAY_OF_MONTH), newMonth, 0, newYear);
                    }
                }
            }
        }

        // Update Date & Month Title
        Calendar cal = Calendar.getInstance();
        // The title uses the day after the first visible day. DATE is set before MONTH and YEAR,
        // but a lenient Calendar resolves only when read, so a first visible day on the 31st of a
        // 31-day month gives day 32, which rolls to the 1st of the next month and moves the title
        // there.
        cal.set(Calendar.DATE, mWeekView.getFirstVisibleDay().get(Calendar.DATE) + 1);
        cal.set(Calendar.MONTH, mWeekView.getFirstVisibleDay().get(Calendar.MONTH));
        cal.set(Calendar.YEAR, mWeekView.getFirstVisibleDay().get(Calendar.YEAR));
        SimpleDateFormat formatMonthView = new SimpleDateFormat("MMMM yyyy", DateHelper.getLocaleBasedOnProductFlavors());
        String date = formatMonthView.format(cal.getTime().getTime());
        monthNameView.setText(date);
        // currentLoadedMonth follows the title month, not newMonth, on its 1st (a day every month has).
        currentLoadedMonth.set(Calendar.DAY_OF_MONTH, 1);
        currentLoadedMonth.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        currentLoadedMonth.set(Calendar.MONTH, cal.get(Calendar.MONTH));

        return events;
    }

    /**
     * Builds one occurrence for every week of month newMonth - steps; the every-other-week choice
     * is made afterwards by filterSchoolEvents from the week-of-year parity and the entry's shift.
     */
    public void loadEverySecondWeekEvent(int repeatPosition, int weeksSize, int newMonth, int steps, int newYear) {
        // x runs from 1 to weeksSize, every week the month touches (WeekView keeps an occurrence
        // that a neighbouring month's week also gives only once).
        for (int x = 1; x <= weeksSize; x++) {
            startTimeT = Calendar.getInstance();
            startTimeT.setTime(startDate);
            // MONTH may be negative here; YEAR is set later, but both resolve together, so month
            // -1 with newYear lands in December of newYear - 1.
            startTimeT.set(Calendar.MONTH, newMonth - steps);
            startTimeT.set(Calendar.WEEK_OF_MONTH, x);
            // WEEK_OF_MONTH and DAY_OF_WEEK are set after the date copied from startDate, so
            // Calendar resolves the day from month, week of month and weekday; in the first and
            // last week that weekday can fall in the neighbouring month.
            startTimeT.set(Calendar.DAY_OF_WEEK, startTime.get(Calendar.DAY_OF_WEEK));
            startTimeT.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
            startTimeT.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
            startTimeT.set(Calendar.YEAR, newYear);
            endTimeT = Calendar.getInstance();
            endTimeT.setTime(endDate);
            endTimeT.set(Calendar.MONTH, newMonth - steps);
            endTimeT.set(Calendar.WEEK_OF_MONTH, x);
            endTimeT.set(Calendar.DAY_OF_WEEK, endTime.get(Calendar.DAY_OF_WEEK));
            endTimeT.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
            endTimeT.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
            endTimeT.set(Calendar.YEAR, newYear);
            // The title goes through getEventTitle here and in the single-occurrence case, while
            // the daily, weekly and monthly loaders pass the raw name.
            setEventData(eventScheduleList.get(repeatPosition).getEventId(), getEventTitle(eventScheduleList.get(repeatPosition)
                    .getEventName()), startTimeT, endTimeT, eventScheduleList.get(repeatPosition).getEventType());

            // Parity of the week of year selects the shift: week 7 gives weekFlag 1, week 8 gives
            // weekFlag 0.
            int week = startTimeT.get(Calendar.WEEK_OF_YEAR);
            int weekFlag = 0;
            if ((week % 2) == 0) {
                weekFlag = 0;
            } else {
                weekFlag = 1;
            }

            // Must follow setEventData, since filterSchoolEvents tests and adds the field event.
            filterSchoolEvents(repeatPosition, eventScheduleList.get(repeatPosition).getEventShift(), weekFlag);
        }
    }

    /**
     * Adds the current event only if it starts no earlier than the entry's own start and its shift
     * fits the week; weekSwitchState swaps which parity shifts 1 and 2 take, and shifts 0 and 3
     * pass every week.
     */
    public void filterSchoolEvents(int i, int shiftFlag, int weekFlag) {
        // every 2nd week (filter events by shift)
        if (startTime.getTime().getTime() <= event.getStartTime().getTime().getTime()) {
            // A weekSwitchState other than 0 or 1 adds nothing.
            if (weekSwitchState == 0) {
                // week type 1
                if (weekFlag != 0 && shiftFlag == 1) { // first shift all odd weeks
                    filterEvents(i);
                } else if (weekFlag == 0 && shiftFlag == 2) { // second shift all even weeks
                    filterEvents(i);
                } else if (shiftFlag == 3 || shiftFlag == 0) { // full time shift all weeks
                    filterEvents(i);
                }
            } else if (weekSwitchState == 1) {
                // week type 2
                if (weekFlag == 0 && shiftFlag == 1) { // first shift even weeks
                    filterEvents(i);
                } else if (weekFlag != 0 && shiftFlag == 2) { // second shift odd weeks
                    filterEvents(i);
                } else if (shiftFlag == 3 || shiftFlag == 0) { // full time shift all weeks
                    filterEvents(i);
                }
            }
        }
    }

    /**
     * Adds the shared field event, not a new object, when the entry's type has its flag on: 1 with
     * loadSchoolEvents, 2 with loadHomeWorkEvents, 3 with loadActivitiesEvents, 4 with
     * loadReminderEvents, 5 with loadSleepEvents. Any other type, including 6, which setEventData
     * still colors, is never added here.
     */
    public void filterEvents(int i) {
        if (eventScheduleList.get(i).getEventType() == 1 && loadSchoolEvents) {
            events.add(event);
        } else if (eventScheduleList.get(i).getEventType() == 3 && loadActivitiesEvents) {
            events.add(event);
        } else if (eventScheduleList.get(i).getEventType() == 2 && loadHomeWorkEvents) {
            events.add(event);
        } else if (eventScheduleList.get(i).getEventType() == 4 && loadReminderEvents) {
            events.add(event);
        } else if (eventScheduleList.get(i).getEventType() == 5 && loadSleepEvents) {
            events.add(event);
        }
    }

    // load recurring events by month
    public void loadEveryMonthEvent(int repeatPosition, int dayOfMonth, int newMonth, int steps, int newYear) {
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
        setEventData(eventScheduleList.get(repeatPosition).getEventId(), eventScheduleList.get(repeatPosition).getEventName(),
                startTimeT, endTimeT, eventScheduleList.get(repeatPosition).getEventType());
        // As in filterSchoolEvents, an occurrence before the entry's first start is not added.
        if (startTime.getTime().getTime() <= event.getStartTime().getTime().getTime()) {
            filterEvents(repeatPosition);
        }
    }

    // load recurring events by week
    public void loadEveryWeekEvent(int repeatPosition, int weeksSize, int newMonth, int steps, int newYear) {
        // Each week x of the month gets an occurrence on the start's weekday, with no shift or
        // parity filtering, so the event recurs every week.
        for (int x = 1; x <= weeksSize; x++) {
            startTimeT = Calendar.getInstance();
            startTimeT.setTime(startDate);
            startTimeT.set(Calendar.MONTH, newMonth - steps);
            startTimeT.set(Calendar.WEEK_OF_MONTH, x);
            startTimeT.set(Calendar.DAY_OF_WEEK, startTime.get(Calendar.DAY_OF_WEEK));
            startTimeT.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
            startTimeT.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
            startTimeT.set(Calendar.YEAR, newYear);
            endTimeT = Calendar.getInstance();
            endTimeT.setTime(endDate);
            endTimeT.set(Calendar.MONTH, newMonth - steps);
            endTimeT.set(Calendar.WEEK_OF_MONTH, x);
            endTimeT.set(Calendar.DAY_OF_WEEK, endTime.get(Calendar.DAY_OF_WEEK));
            endTimeT.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
            endTimeT.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
            endTimeT.set(Calendar.YEAR, newYear);
            setEventData(eventScheduleList.get(repeatPosition).getEventId(), eventScheduleList.get(repeatPosition).getEventName(),
                    startTimeT, endTimeT, eventScheduleList.get(repeatPosition).getEventType());
            // Weeks before the entry's first start are skipped.
            if (startTime.getTime().getTime() <= event.getStartTime().getTime().getTime()) {
                filterEvents(repeatPosition);
            }
        }
    }

    // load recurring events by day
    public void loadEveryDayEvent(int repeatPosition, int daysSize, int newMonth, int steps, int newYear) {
        // Like the week loops, this includes the last one: x runs from 1 through daysSize. The
        // date comes from now, not startDate, so seconds and milliseconds are those of the current
        // moment.
        for (int x = 1; x <= daysSize; x++) {
            // Only the hour and minute come from the entry; the start's weekday plays no part, so
            // the event lands on every day 1 through daysSize.
            startTimeT = Calendar.getInstance();
            startTimeT.set(Calendar.MONTH, newMonth - steps);
            startTimeT.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
            startTimeT.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
            startTimeT.set(Calendar.DAY_OF_MONTH, x);
            startTimeT.set(Calendar.YEAR, newYear);
            endTimeT = Calendar.getInstance();
            endTimeT.set(Calendar.MONTH, newMonth - steps);
            endTimeT.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
            endTimeT.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
            endTimeT.set(Calendar.DAY_OF_MONTH, x);
            endTimeT.set(Calendar.YEAR, newYear);
            setEventData(eventScheduleList.get(repeatPosition).getEventId(), eventScheduleList.get(repeatPosition).getEventName(),
                    startTimeT, endTimeT, eventScheduleList.get(repeatPosition).getEventType());
            // Days before the entry's first start are skipped.
            if (startTime.getTime().getTime() <= event.getStartTime().getTime().getTime()) {
                filterEvents(repeatPosition);
            }
        }
    }

    // set event
    public void setEventData(String eventId, String eventName, Calendar startCalendar, Calendar endCalendar, int eventType) {
        // Replaces the field event and adds nothing to events itself. Color follows the type: 2
        // and 6 share one color, and a type outside 1 to 6 gets no setColor call.
        event = new WeekViewEvent(eventId, eventName, startCalendar, endCalendar);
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

    @Override
    public void onDateClick(int newYear, int newMonth, int newDay) {
        Calendar c = Calendar.getInstance();
        c.set(newYear, newMonth, newDay, 23, 59, 59);

        // c is the end of the chosen day, so today and later dates pass and earlier ones are
        // refused.
        if (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
            showAlertDialogMessage(getResources().getString(R.string.date_error));
        } else {
            // Shows mWeekView in place of calendarView, moves the drawer selection from items 2
            // and 3 to item 1, jumps to the chosen day and loads the one-day view.
            this.mWeekView.setVisibility(View.VISIBLE);
            this.calendarView.setVisibility(View.GONE);
            this.result.deselect(2L);
            this.result.deselect(3L);
            this.result.setSelection(this.result.getDrawerItem(1L));
            this.mWeekView.goToDate(c);
            loadOneDayView();
        }
    }

    // Update Date & Month Title
    private void updateTitle(int newYear, int newMonth) {

        // newMonth is 0-based, as Calendar.set expects: 0 gives the long name of January in the
        // locale from DateHelper, followed by the year.
        Calendar cal = Calendar.getInstance();
        // Day 1 keeps the month from rolling over when today's day is past the target month's
        // length.
        cal.set(newYear, newMonth, 1);

        String dateWithMonthAndYear = cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
                DateHelper.getLocaleBasedOnProductFlavors())
                + " " + newYear;

        this.monthNameView.setText(dateWithMonthAndYear);

    }

    /**
     * Records the 1st of the new month in currentLoadedMonth and sets the title from newYear and
     * newMonth directly, unlike the event-loading onMonthChange, which takes the title from the
     * first visible day.
     */
    @Override
    public void onMonthChange(int newYear, int newMonth, int direction) {
        Calendar c = Calendar.getInstance();
        c.set(newYear, newMonth, 1);

        currentLoadedMonth.set(newYear, newMonth, 1);

        updateTitle(newYear, newMonth);
    }

    @Override
    public void onEmptyViewClicked(Calendar time, Calendar endTime, boolean isAllDay) {

    }

    /**
     * Finds the schedule entry whose id equals the clicked event's id and opens
     * CreateEventActivityParent with its stored times and settings.
     */
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        int position = 0;
        int eventType = 0;
        int notificationStatus = 0;
        String startTime;
        String endTime;
        String eventParentAlertId;
        String eventParentId;
        // These defaults are sent when no entry matches: notificationTime 30, eventRepeat 1, the
        // rest 0.
        int notificationTime = 30;
        int eventShift = 0;
        int eventRepeat = 1;
        int eventAllDay = 0;
        // If several entries share the id, the last match wins. If none match, position stays 0, so
        // the first entry's times and id are sent, and an empty list makes get(0) throw.
        for (int i = 0; i < eventScheduleList.size(); i++) {
            if (event.getId().equals(eventScheduleList.get(i).getEventId())) {
                EventSchedule eventScheduleNew = eventScheduleList.get(i);
                eventScheduleNew.setEventId(eventScheduleList.get(i).getEventId());
                position = i;
                eventType = eventScheduleList.get(i).getEventType();
                notificationStatus = eventScheduleNew.getNotificationType();
                notificationTime = eventScheduleNew.getNotificationTime();
                eventShift = eventScheduleNew.getEventShift();
                eventRepeat = eventScheduleNew.getEventRepeat();
                eventAllDay = eventScheduleNew.getEventAllDay();
            }
        }

        startTime = eventScheduleList.get(position).getEventStartTime();
        endTime = eventScheduleList.get(position).getEventEndTime();
        // EVENT_ID comes from the clicked event and SCHEDULE_UNIQUE_ID from the entry at position;
        // they differ only when no entry matched.
        eventParentAlertId = event.getId();
        eventParentId = eventScheduleList.get(position).getEventId();
        Intent intent = new Intent(this, CreateEventActivityParent.class);
        // Marker extra: key "2" here, key "1" in onAddEventClicked.
        intent.putExtra("2", "2");
        intent.putExtra("EVENT", event.getName());
        intent.putExtra("EVENT_ID", eventParentAlertId);
        intent.putExtra("SCHEDULE_UNIQUE_ID", eventParentId);
        intent.putExtra("START_TIME", startTime);
        intent.putExtra("END_TIME", endTime);
        intent.putExtra("eventType", eventType);
        intent.putExtra("notificationStatus", notificationStatus);
        intent.putExtra("notificationTime", notificationTime);
        intent.putExtra("eventShift", eventShift);
        intent.putExtra("eventRepeat", eventRepeat);
        intent.putExtra("EVENT_ALL_DAY", eventAllDay);
        startActivity(intent);
    }

    /**
     * Opens CreateEventActivityParent for a new event in the chosen slot, passing its start and
     * end in the same pattern that onMonthChange parses.
     */
    @Override
    public void onAddEventClicked(Calendar newStartTime, Calendar newEndTime) {
        String startTime;
        String endTime;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();

        startTime = format1.format(newStartTime.getTime());
        endTime = format1.format(newEndTime.getTime());
        // A slot whose start is at or before the current millisecond is refused with the
        // time_expired message.
        if (newStartTime.getTimeInMillis() <= c.getTimeInMillis()) {
            showAlertDialogMessage(getResources().getString(R.string.time_expired));
        } else {
            Intent intent = new Intent(this, CreateEventActivityParent.class);
            intent.putExtra("START_TIME", startTime);
            intent.putExtra("END_TIME", endTime);
            intent.putExtra("1", "1");
            startActivity(intent);
        }
    }
}
