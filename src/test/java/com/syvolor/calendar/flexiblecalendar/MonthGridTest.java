/*
 * Builds a FlexibleCalendarView directly and plugs in recording collaborators. A CalendarView logs
 * each cell type and returns plain BaseCellViews, an event provider logs every date asked and
 * returns one dot for the 15th of September, and listeners log month changes and clicks. Selecting
 * a date lays out the grid, which a weekday header row and six week rows make up. The test then
 * checks the header order, the 42 dates asked, the cell types, the dots, how a click maps to a
 * date, and the move to the next month.
 */
package com.syvolor.calendar.flexiblecalendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syvolor.R;
import com.syvolor.calendar.flexiblecalendar.entity.CalendarEvent;
import com.syvolor.calendar.flexiblecalendar.view.BaseCellView;
import com.syvolor.calendar.flexiblecalendar.view.Cells;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The month grid's days: six weeks from the chosen weekday, around the shown month. */
@RunWith(RobolectricTestRunner.class)
public class MonthGridTest {

    @Test
    public void showsSixWeeksFromMondayAroundTheMonth() {
        Context context = RuntimeEnvironment.getApplication();
        FlexibleCalendarView grid = new FlexibleCalendarView(context, null);
        List<Integer> types = new ArrayList<>();
        List<String> asked = new ArrayList<>(), months = new ArrayList<>(), clicked = new ArrayList<>();
        grid.setShowDatesOutsideMonth(true);
        // Monday start, so the header reads the weekday constants 2 to 7 and then Sunday's 1.
        grid.setStartDayOfTheWeek(Calendar.MONDAY);
        grid.setCalendarView(new FlexibleCalendarView.CalendarView() {
            @Override
            public BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType) {
                types.add(cellType);
                // Reuses convertView when given one, as list-style adapters expect.
                return convertView != null ? (BaseCellView) convertView : new BaseCellView(context, null);
            }

            @Override
            public BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent) {
                return convertView != null ? (BaseCellView) convertView : new BaseCellView(context, null);
            }

            @Override
            public String getDayOfWeekDisplayValue(int dayOfWeek, String defaultValue) {
                // Returns the raw weekday constant so the header's order can be read back as
                // numbers.
                return String.valueOf(dayOfWeek);
            }
        });
        grid.setEventDataProvider((year, month, day) -> {
            asked.add(year + "-" + month + "-" + day);
            return month == Calendar.SEPTEMBER && day == 15 ? List.of(new CalendarEvent(R.color.school_button_color)) : List.of();
        });
        grid.setOnMonthChangeListener((year, month, direction) -> months.add(year + "-" + month + "/" + direction));
        grid.setOnDateClickListener((year, month, day) -> clicked.add(year + "-" + month + "-" + day));

        grid.selectDate(new GregorianCalendar(2024, Calendar.SEPTEMBER, 15));
        // Months are 0-based, so 8 is September; selecting the date fires exactly one month
        // change.
        assertEquals(List.of("2024-8/1"), months);
        List<String> weekdays = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Child 0 of the grid is the weekday header; the week rows start at child 1.
            weekdays.add(((BaseCellView) ((ViewGroup) grid.getChildAt(0)).getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("2", "3", "4", "5", "6", "7", "1"), weekdays);
        // Monday 26 August to Sunday 6 October; months 0-based
        assertEquals(42, asked.size());
        assertEquals("2024-7-26", asked.get(0));
        // Index 6 is the first of September, so the first row holds six days of August.
        assertEquals("2024-8-1", asked.get(6));
        assertEquals("2024-9-6", asked.get(41));
        assertEquals("26", cell(grid, 0).getText().toString());
        // Positions 5 and 36 fall outside the month, 6 and 35 are its first and last days, and 20
        // is the selected 15th; they give types 5, 3 and 1.
        assertEquals(List.of(5, 3, 1, 3, 5), List.of(types.get(5), types.get(6), types.get(20), types.get(35), types.get(36)));
        assertEquals("15", cell(grid, 20).getText().toString());
        assertEquals(List.of(R.color.school_button_color), Cells.dots(cell(grid, 20)));
        // The 16th has no events, so its cell has no dots.
        assertEquals(List.of(), Cells.dots(cell(grid, 21)));

        cell(grid, 7).performClick();
        // Position 7 opens the second row, which is the 2nd of September.
        assertEquals(List.of("2024-8-2"), clicked);
        grid.moveToNextMonth();
        assertEquals("2024-9/0", months.get(1));
        // October's grid starts on the Monday before it, the 30th.
        assertEquals("30", cell(grid, 0).getText().toString());
    }

    private static BaseCellView cell(FlexibleCalendarView grid, int position) {
        // Row 1 + position / 7 skips the header row, and the column is position % 7; position 20
        // gives row 3, column 6.
        return (BaseCellView) ((ViewGroup) grid.getChildAt(1 + position / 7)).getChildAt(position % 7);
    }
}
