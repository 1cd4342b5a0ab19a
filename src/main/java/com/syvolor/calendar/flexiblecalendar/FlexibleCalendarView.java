/*
 * Shows one month as a grid and keeps it in step with the shown month. The constructor adds seven
 * empty row layouts: one for weekday names and six for dates. refresh asks the CalendarView for a
 * cell for each of the 49 slots, keeps each cell in cells and binds its text, type, events and
 * click handler. moveMonths and selectDate change shownMonth and then call refresh, so nothing
 * appears until setCalendarView has been called.
 */
package com.syvolor.calendar.flexiblecalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvolor.calendar.flexiblecalendar.entity.CalendarEvent;
import com.syvolor.calendar.flexiblecalendar.view.BaseCellView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * A month grid: a row of weekday names and 6 rows of 7 dates (from the chosen first day of the
 * week, with the neighbouring months' days around the shown month). Each date cell shows the
 * event dots the data provider gives for it. Swiping sideways or moveToNext/PreviousMonth change
 * the month; a tap on a date is reported.
 */
public class FlexibleCalendarView extends LinearLayout {

    /** Directions given to OnMonthChangeListener: to the next month, to the previous. */
    private static final int RIGHT = 0, LEFT = 1;

    /**
     * Stays null until setCalendarView is called, and refresh returns early while it is null, so
     * the grid stays empty until then.
     */
    private CalendarView calendarView;
    private EventDataProvider eventDataProvider;
    private OnMonthChangeListener onMonthChangeListener;
    private OnDateClickListener onDateClickListener;
    private boolean showDatesOutsideMonth;
    private boolean disableAutoDateSelection;
    private int startDayOfTheWeek = Calendar.SUNDAY;
    /**
     * Held on day 1: the constructor sets it, and adding whole months to day 1 stays on day 1.
     * refresh counts back from this day's weekday to find the first grid date.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    private Calendar selectedDate;
    /**
     * Slots 0 to 6 hold the weekday cells; slots 7 to 48 hold the date cells row by row. Each
     * slot's cell is passed back to CalendarView as convertView, so an implementation can return
     * it again and avoid a new view.
     */
    private final BaseCellView[] cells = new BaseCellView[7 + 42];
    private final GestureDetector swipe;

    public interface CalendarView {
        BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType);

        BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent);

        String getDayOfWeekDisplayValue(int dayOfWeek, String defaultValue);
    }

    public interface EventDataProvider {
        /** @param month 0-based */
        List<? extends CalendarEvent> getEventsForTheDay(int year, int month, int day);
    }

    public interface OnMonthChangeListener {
        /** @param month 0-based; direction 0 = to a later month, 1 = to an earlier one */
        void onMonthChange(int year, int month, int direction);
    }

    public interface OnDateClickListener {
        /** @param month 0-based */
        void onDateClick(int year, int month, int day);
    }

    public FlexibleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        for (int row = 0; row < 7; row++) {
            addView(new LinearLayout(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are left unhandled by returning false; only a mostly
                // horizontal fling changes the month.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A negative velocity is a swipe to the left, which moves to the next month.
                if (velocityX < 0) {
                    moveToNextMonth();
                } else {
                    moveToPreviousMonth();
                }
                return true;
            }
        });
    }

    public void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    public void setEventDataProvider(EventDataProvider eventDataProvider) {
        this.eventDataProvider = eventDataProvider;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.onMonthChangeListener = listener;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.onDateClickListener = listener;
    }

    public void setShowDatesOutsideMonth(boolean show) {
        this.showDatesOutsideMonth = show;
    }

    public void setStartDayOfTheWeek(int dayOfWeek) {
        this.startDayOfTheWeek = dayOfWeek;
    }

    /** When set, no date is marked selected: the cells are only today, regular or outside the month. */
    public void setDisableAutoDateSelection(boolean disable) {
        this.disableAutoDateSelection = disable;
    }

    /** Shows the month of this date and marks the date. */
    public void selectDate(Calendar date) {
        selectedDate = (Calendar) date.clone();
        // Counts whole months between the two. With shownMonth at March (2) and the date at
        // January (0) of the following year: 1 * 12 + 0 - 2 = 10.
        int months = (date.get(Calendar.YEAR) - shownMonth.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - shownMonth.get(Calendar.MONTH);
        // Both branches end in refresh, but the month-change listener fires only when the month
        // really changes.
        if (months != 0) {
            moveMonths(months);
        } else {
            refresh();
        }
    }

    public void goToCurrentDay() {
        selectDate(Calendar.getInstance());
    }

    public void moveToNextMonth() {
        moveMonths(1);
    }

    public void moveToPreviousMonth() {
        moveMonths(-1);
    }

    public void notifyDatasetChanged() {
        refresh();
    }

    /** Binds every cell again: texts, types and the provider's events. */
    public void refresh() {
        if (calendarView == null) {
            return;
        }
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // Maps column i to a Calendar weekday from 1 to 7. With a Monday start (2) and i = 6:
            // (2 - 1 + 6) % 7 + 1 = 1, Sunday. getShortWeekdays is indexed by these same
            // constants.
            int dayOfWeek = (startDayOfTheWeek - 1 + i) % 7 + 1;
            BaseCellView cell = put(i, calendarView.getWeekdayCellView(i, cells[i], row(0)), row(0), i);
            cell.setText(calendarView.getDayOfWeekDisplayValue(dayOfWeek, weekdays[dayOfWeek]));
        }
        Calendar date = (Calendar) shownMonth.clone();
        // Steps back to the start of the week. If the first of the month is a Wednesday (4) and
        // the week starts on Sunday (1), then (4 - 1 + 7) % 7 = 3 days back; if the first is the
        // start day, it steps back 0. At most 6 + 31 = 37 dates are needed, so 42 cells always
        // hold the whole month.
        date.add(Calendar.DATE, -((date.get(Calendar.DAY_OF_WEEK) - startDayOfTheWeek + 7) % 7));
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 42; i++) {
            final int year = date.get(Calendar.YEAR), month = date.get(Calendar.MONTH), day = date.get(Calendar.DAY_OF_MONTH);
            boolean outside = month != shownMonth.get(Calendar.MONTH);
            boolean isToday = sameDay(date, today);
            boolean selected = !disableAutoDateSelection && selectedDate != null && sameDay(date, selectedDate);
            // Outside the month takes precedence, so today or the selected date in a neighbouring
            // month is still shown as OUTSIDE_MONTH.
            int type = outside ? BaseCellView.OUTSIDE_MONTH : selected ? (isToday ? BaseCellView.SELECTED_TODAY : BaseCellView.SELECTED)
                    : isToday ? BaseCellView.TODAY : BaseCellView.REGULAR;
            LinearLayout row = row(1 + i / 7);
            BaseCellView cell = put(7 + i, calendarView.getCellView(i, cells[7 + i], row, type), row, i % 7);
            // A hidden outside date keeps its slot but gets empty text, no events and no click
            // listener.
            boolean shown = !outside || showDatesOutsideMonth;
            cell.setText(shown ? String.valueOf(day) : "");
            cell.setEvents(shown && eventDataProvider != null ? eventDataProvider.getEventsForTheDay(year, month, day) : null);
            // The lambda captures this cell's own year, month and day; the next refresh replaces
            // the listener.
            cell.setOnClickListener(shown ? v -> {
                if (onDateClickListener != null) {
                    onDateClickListener.onDateClick(year, month, day);
                }
            } : null);
            date.add(Calendar.DATE, 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event before the children do, and the event still goes on to
        // them. A fling that starts over a clickable cell still changes the month.
        swipe.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void moveMonths(int months) {
        // refresh runs before the listener is called, so the listener sees the grid already on the
        // new month. The direction depends only on the sign, even for a jump of many months.
        shownMonth.add(Calendar.MONTH, months);
        refresh();
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), months > 0 ? RIGHT : LEFT);
        }
    }

    /** Puts the cell the CalendarView gave at this place of the row (in place of the one it replaces). */
    private BaseCellView put(int index, BaseCellView cell, LinearLayout row, int column) {
        // When CalendarView returns the same cell, nothing in the layout changes; a different cell
        // takes the old one's column.
        if (cells[index] != cell) {
            if (cells[index] != null) {
                row.removeView(cells[index]);
            }
            // Width 0 with weight 1 gives each row seven equal columns.
            row.addView(cell, column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            cells[index] = cell;
        }
        return cell;
    }

    private LinearLayout row(int index) {
        // Child 0 is the weekday row and children 1 to 6 are the date rows, in the order the
        // constructor added them.
        return (LinearLayout) getChildAt(index);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Two dates are the same day when both their year and their day of the year match; the
        // time of day is ignored.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
