/*
 * Robolectric tests of the rules behind the parent's schedule. The first test covers the editor's
 * checks on a time range and the refusal of a tap on a past hour. The second covers how repeating
 * and school-shift events spread over the days of a month. The third covers how the month grid
 * marks the first shift's weeks. They reuse ScheduleFixture and ScheduleParentTest.open. Expected
 * results are computed from each date's weekday, its week of the year and its day number, under
 * both values of the week switch.
 */
package com.syvolor.activities.parent_activites;

import static com.syvolor.ScheduleFixture.lastMessage;
import static com.syvolor.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvolor.R;
import com.syvolor.ScheduleFixture;
import com.syvolor.calendar.WeekViewEvent;
import com.syvolor.calendar.WeekViewTouch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The rules the schedule's jobs rest on: the event checks and the repetition into a month. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
    @Rule
    public final ScheduleFixture fixture = new ScheduleFixture();

    @Test
    public void refusesAnEventThatEndsFirstStartsInThePastOrSpansTwoDays() throws Exception {
        // Each row holds a start, an end and the message expected. The rows are an end before the
        // start, a start in the past, and a span crossing midnight.
        String[][] refused = {
                {"2030-06-10 10:00:00", "2030-06-10 09:00:00", RuntimeEnvironment.getApplication().getString(R.string.date_error)},
                {"2020-06-10 10:00:00", "2020-06-10 11:00:00", RuntimeEnvironment.getApplication().getString(R.string.date_error)},
                {"2030-06-10 23:00:00", "2030-06-11 01:00:00", RuntimeEnvironment.getApplication().getString(R.string.date_error_not_match)}};
        for (String[] event : refused) {
            // The same extras the floating menu's activity button sends: a creation from the menu,
            // type 3, with the given times.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateEventActivityParent.class)
                    .putExtra("ACTION_CREATE_FROM_MENU", "ACTION_CREATE_FROM_MENU").putExtra("eventType", 3)
                    .putExtra("START_TIME", event[0]).putExtra("END_TIME", event[1]);
            CreateEventActivityParent editor = Robolectric.buildActivity(CreateEventActivityParent.class, intent).setup().get();
            editor.findViewById(R.id.create_event).performClick();
            // The start is the assertion message, so a failure names the row.
            assertEquals(event[0], event[2], lastMessage());
        }
        // No refused event may reach the server.
        assertTrue(fixture.schedule.events.isEmpty());

        // a tap on a past hour of the schedule opens no editor
        ScheduleActivityParent activity = ScheduleParentTest.open(0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday becomes the first visible day, so column 0 is entirely in the past.
        activity.mWeekView.goToDate(yesterday);
        WeekViewTouch.tap(activity.mWeekView, 0, 7 * 60 + 30);
        assertEquals(activity.getString(R.string.time_expired), lastMessage());
        // The refusal comes as a message only; no editor is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void repeatingEventsShowOnEachDayTheyRepeatOn() throws Exception {
        // First-shift school (type 1, shift 1): Mondays, in alternate weeks.
        fixture.addEvent("Prva smena", 1, 1, 1, new GregorianCalendar(2030, Calendar.JULY, 1, 8, 0), 45);
        // Shift 3 school repeats every week on its start's weekday, here the Tuesday expected
        // below.
        fixture.addEvent("Utorak", 1, 1, 3, new GregorianCalendar(2030, Calendar.JULY, 2, 9, 0), 45);
        // Repeat 4 recurs monthly on its start's day of the month, the 15th.
        fixture.addEvent("Petnaesti", 4, 4, 0, new GregorianCalendar(2030, Calendar.JUNE, 15, 12, 0), 30);
        // Repeat 2 recurs daily from its start, hence day >= 10 below.
        fixture.addEvent("Svaki dan", 2, 2, 0, new GregorianCalendar(2030, Calendar.AUGUST, 10, 16, 0), 30);
        // Repeat 3 recurs weekly, on the Wednesday expected below.
        fixture.addEvent("Sreda", 3, 3, 0, new GregorianCalendar(2030, Calendar.JULY, 3, 17, 0), 60);
        ScheduleActivityParent activity = ScheduleParentTest.open(5);

        // August 2030 ends on a Saturday: its last week is a whole week of its own
        for (int weekSwitch = 0; weekSwitch <= 1; weekSwitch++) {
            // The second pass stores switch 1 and refetches, waiting until the screen holds the
            // new state.
            if (weekSwitch == 1) {
                fixture.schedule.weekSwitch.put(fixture.child.id, 1);
                activity.fetchEvents();
                await(() -> activity.weekSwitchState == 1);
            }
            for (int day = 1; day <= 31; day++) {
                Calendar date = new GregorianCalendar(2030, Calendar.AUGUST, day);
                int weekday = date.get(Calendar.DAY_OF_WEEK);
                // the first shift has the odd weeks of the year, or the even ones once switched
                boolean oddWeek = weekOfYear(date) % 2 == 1;
                List<String> expected = new ArrayList<>();
                // The first shift falls on a Monday of an odd week under switch 0, or an even week
                // under switch 1. For example, odd week with switch 0 gives true == true.
                if (weekday == Calendar.MONDAY && oddWeek == (weekSwitch == 0)) expected.add("Prva smena");
                if (weekday == Calendar.TUESDAY) expected.add("Utorak");
                if (day == 15) expected.add("Petnaesti");
                if (day >= 10) expected.add("Svaki dan");
                if (weekday == Calendar.WEDNESDAY) expected.add("Sreda");
                // The date becomes the first visible day, so column 0 is that date.
                activity.mWeekView.goToDate(date);
                List<String> shown = new ArrayList<>();
                for (WeekViewEvent event : WeekViewTouch.shown(activity.mWeekView, 0)) {
                    shown.add(event.getName());
                }
                // Comparing lists also checks order, so the column must list events in the order
                // they were added.
                assertEquals("August " + day + ", switch " + weekSwitch, expected, shown);
            }
        }
    }

    @Test
    public void theMonthMarksEachShiftInItsWeeks() throws Exception {
        fixture.addEvent("Prva smena", 1, 1, 1, new GregorianCalendar(2030, Calendar.JULY, 1, 8, 0), 45);
        for (int weekSwitch = 0; weekSwitch <= 1; weekSwitch++) {
            fixture.schedule.weekSwitch.put(fixture.child.id, weekSwitch);
            // Each pass opens a new screen after storing the switch, so the switch is fetched
            // fresh.
            ScheduleActivityParent activity = ScheduleParentTest.open(1);
            int state = weekSwitch;
            await(() -> activity.weekSwitchState == state);
            activity.findViewById(R.id.month_view_button).performClick();
            // The check receives the shown grid and its loaded month, so the expected weeks follow
            // the switch.
            ScheduleFixture.assertFirstShiftMondays(activity.calendarView, activity.currentLoadedMonth, weekSwitch);
        }
    }

    private static int weekOfYear(Calendar date) {
        // WEEK_OF_YEAR is read through Calendar.getInstance, so the default locale's first weekday
        // and minimal-days rules decide the week number.
        Calendar c = Calendar.getInstance();
        c.setTime(date.getTime());
        return c.get(Calendar.WEEK_OF_YEAR);
    }
}
