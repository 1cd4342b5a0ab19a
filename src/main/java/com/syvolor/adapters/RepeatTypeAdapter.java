/*
 * Lists repetition choices in the platform's one-line row, showing each item's name and coloring
 * one chosen position differently from the rest.
 */
package com.syvolor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvolor.R;
import com.syvolor.models.ItemRepeat;

import java.util.List;

/**
 * Repetition choices by name. The row at currentPosition is highlighted with event_color_02.
 */
public class RepeatTypeAdapter extends ArrayAdapter<ItemRepeat> {

    private final int currentPosition;

    public RepeatTypeAdapter(Activity context, List<ItemRepeat> list, int currentPosition) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.currentPosition = currentPosition;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // simple_list_item_1 has a TextView as its root, which the cast relies on; the adapter's
        // default text is then replaced with getName.
        TextView row = (TextView) super.getView(position, view, parent);
        row.setText(getItem(position).getName());
        // Both colors are set on every call, so a recycled row never keeps the highlight. A
        // position outside the list, such as -1, highlights no row.
        row.setTextColor(getContext().getResources().getColor(position == currentPosition ? R.color.event_color_02 : R.color.textPrimary));
        return row;
    }
}
