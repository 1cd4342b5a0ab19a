package com.syvolor.calendar.flexiblecalendar.view;

import com.syvolor.calendar.flexiblecalendar.entity.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

/** The dot colours (colour resource ids) a month grid cell shows. */
public final class Cells {
    public static List<Integer> dots(BaseCellView cell) {
        List<Integer> colors = new ArrayList<>();
        for (CalendarEvent event : cell.events) {
            colors.add(event.getColor());
        }
        return colors;
    }
}
