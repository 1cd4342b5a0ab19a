package com.syvolor.calendar.flexiblecalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvolor.calendar.flexiblecalendar.entity.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell of the month grid (a date or a weekday name): its text, and under it one dot per event
 * in the event's colour.
 */
public class BaseCellView extends TextView {
    /** Cell types the grid hands to CalendarView.getCellView. */
    public static final int TODAY = 0, SELECTED = 1, REGULAR = 3, SELECTED_TODAY = 4, OUTSIDE_MONTH = 5;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    List<CalendarEvent> events = new ArrayList<>();

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEvents(List<? extends CalendarEvent> events) {
        this.events = events == null ? new ArrayList<>() : new ArrayList<>(events);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = dp(3), step = dp(8);
        float x = (getWidth() - step * (events.size() - 1)) / 2f;
        for (CalendarEvent event : events) {
            dotPaint.setColor(ContextCompat.getColor(getContext(), event.getColor()));
            canvas.drawCircle(x, getHeight() - dp(6), radius, dotPaint);
            x += step;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
