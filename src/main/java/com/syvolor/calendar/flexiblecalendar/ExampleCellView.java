package com.syvolor.calendar.flexiblecalendar;

import android.content.Context;
import android.util.AttributeSet;

import com.syvolor.calendar.flexiblecalendar.view.BaseCellView;

/**
 * The date cell of the schedule's month grid (layout calendar1_date_cell_view).
 */
public class ExampleCellView extends BaseCellView {

    public ExampleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
