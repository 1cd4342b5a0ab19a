package com.syvolor.activities.child_activities;

import static org.junit.Assert.assertEquals;

import com.syvolor.models.EventSchedule;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Which events come on a day of the child's home timeline (MainActivityChild.occursOn). */
public class MainActivityChildTimelineTest {

    // A Monday; the days looked at are it, its Tuesday, the next Monday and that Tuesday. Whether
    // its week of the year is odd depends on the locale's week rules (see parity).
    private static final Calendar START = new GregorianCalendar(2026, Calendar.MARCH, 2, 8, 0);

    @Test
    public void repeatsAndSchoolShifts() {
        assertEquals("every day", "TTTT", days(event(4, 2, 0), true, 0));
        assertEquals("every week", "TFTF", days(event(4, 3, 0), true, 0));
        assertEquals("once", "TFFF", days(event(4, 1, 0), true, 0));
        assertEquals("monthly, not on other days", "TFFF", days(event(4, 4, 0), true, 0));
        assertEquals("school, first shift", parity("TFFF", "FFTF"), days(event(1, 1, 1), true, 0));
        assertEquals("school, second shift", parity("FFTF", "TFFF"), days(event(1, 1, 2), true, 0));
        assertEquals("school, weeks switched", parity("FFTF", "TFFF"), days(event(1, 1, 1), true, 1));
        assertEquals("school, every week", "TFTF", days(event(1, 1, 3), true, 0));
        assertEquals("school off: once", "TFFF", days(event(1, 1, 3), false, 0));
        assertEquals("not before its start", "F", days(event(4, 2, 0), START, -1));
    }

    /** Monday of the start's week, its Tuesday, the next Monday, its Tuesday. */
    private static String days(EventSchedule event, boolean isSchoolActive, int weekSwitch) {
        StringBuilder result = new StringBuilder();
        for (int offset : new int[]{0, 1, 7, 8}) {
            Calendar day = (Calendar) START.clone();
            day.add(Calendar.DAY_OF_YEAR, offset);
            result.append(MainActivityChild.occursOn(event, START, day, isSchoolActive, weekSwitch) ? 'T' : 'F');
        }
        return result.toString();
    }

    private static String days(EventSchedule event, Calendar start, int offset) {
        Calendar day = (Calendar) start.clone();
        day.add(Calendar.DAY_OF_YEAR, offset);
        return MainActivityChild.occursOn(event, start, day, true, 0) ? "T" : "F";
    }

    /** The first answer when the start's week is odd, else the second. */
    private static String parity(String odd, String even) {
        return START.get(Calendar.WEEK_OF_YEAR) % 2 != 0 ? odd : even;
    }

    private static EventSchedule event(int type, int repeat, int shift) {
        EventSchedule event = new EventSchedule();
        event.setEventType(type);
        event.setEventRepeat(repeat);
        event.setEventShift(shift);
        return event;
    }
}
