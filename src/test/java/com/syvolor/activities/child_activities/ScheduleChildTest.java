/*
 * Robolectric tests of ScheduleActivityChild, the child's schedule screen, against schedule data
 * held by the ScheduleFixture rule. Each test seeds events and settings in the fixture, builds the
 * activity, and waits until the fetched data has arrived. It then drives the screen with
 * WeekViewTouch taps and button clicks. The checks cover column counts, the details dialog, and
 * the coloured dots in the month grid.
 */
package com.syvolor.activities.child_activities;

import static com.syvolor.ScheduleFixture.find;
import static com.syvolor.ScheduleFixture.tomorrowAt;
import static com.syvolor.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.syvolor.R;
import com.syvolor.ScheduleFixture;
import com.syvolor.calendar.WeekView;
import com.syvolor.calendar.WeekViewTouch;
import com.syvolor.calendar.flexiblecalendar.view.BaseCellView;
import com.syvolor.calendar.flexiblecalendar.view.Cells;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The child's phone: the same schedule, read-only. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleChildTest {

    /**
     * A fresh fixture per test; its schedule maps and child id are what the activity fetches.
     */
    @Rule
    public final ScheduleFixture fixture = new ScheduleFixture();

    @Test
    public void showsTheSameScheduleReadOnly() throws Exception {
        // Type 3, repeat 1, shift 0 is a one-off activity starting tomorrow at 10:00 for 60
        // minutes, so the details must read 10:00 - 11:00.
        fixture.addEvent("Fudbal", 3, 1, 0, tomorrowAt(10), 60);
        ScheduleActivityChild activity = Robolectric.buildActivity(ScheduleActivityChild.class).setup().get();
        // The fetch completes asynchronously, so assertions made before the list holds the one
        // event would see an empty schedule.
        await(() -> activity.eventScheduleList.size() == 1);
        WeekView week = activity.mWeekView;

        assertEquals(3, WeekViewTouch.columns(week));
        // Column 1 is the day after the first visible day, and minute 630 is halfway through the
        // 10:00-11:00 block.
        WeekViewTouch.tap(week, 1, 10 * 60 + 30);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Fudbal", ((TextView) details.findViewById(R.id.event_title)).getText().toString());
        assertEquals("10:00 - 11:00", ((TextView) details.findViewById(R.id.event_time)).getText().toString());
        // an empty hour opens nothing
        WeekViewTouch.tap(week, 1, 8 * 60 + 30);
        // Null means neither tap started an activity: on this screen an event opens a dialog
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The same dialog object proves the empty-hour tap opened no new one.
        assertSame(details, ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.week_view_button).performClick();
        assertEquals(7, WeekViewTouch.columns(week));
        activity.findViewById(R.id.one_day_button).performClick();
        assertEquals(1, WeekViewTouch.columns(week));
        activity.findViewById(R.id.month_view_button).performClick();
        assertEquals(View.VISIBLE, activity.calendarView.getVisibility());
        BaseCellView dotted = (BaseCellView) find(activity.calendarView, v -> v instanceof BaseCellView && !Cells.dots((BaseCellView) v).isEmpty());
        assertEquals(String.valueOf(tomorrowAt(10).get(Calendar.DAY_OF_MONTH)), dotted.getText().toString());
        assertEquals(List.of(R.color.activity_button_color), Cells.dots(dotted));
    }

    @Test
    public void theMonthMarksEachShiftInItsWeeks() throws Exception {
        // A school event (type 1) on the first shift (shift 1); the month should mark it only in
        // that shift's weeks.
        fixture.addEvent("Prva smena", 1, 1, 1, new GregorianCalendar(2030, Calendar.JULY, 1, 8, 0), 45);
        for (int weekSwitch = 0; weekSwitch <= 1; weekSwitch++) {
            // Stored before each build, so every new activity fetches this switch.
            fixture.schedule.weekSwitch.put(fixture.child.id, weekSwitch);
            ScheduleActivityChild activity = Robolectric.buildActivity(ScheduleActivityChild.class).setup().get();
            // The lambda below needs an effectively final copy of the loop variable.
            int state = weekSwitch;
            // The switch arrives separately from the events, so the wait covers both.
            await(() -> activity.eventScheduleList.size() == 1 && activity.weekSwitchState == state);
            activity.findViewById(R.id.month_view_button).performClick();
            ScheduleFixture.assertFirstShiftMondays(activity.calendarView, activity.currentLoadedMonth, weekSwitch);
        }
    }
}
