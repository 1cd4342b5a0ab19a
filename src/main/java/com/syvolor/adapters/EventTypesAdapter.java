/*
 * Shows event types with name, description and flag image, and highlights the name of the entry at
 * the position fixed at construction. Rows are recycled through a holder stored as the view tag,
 * so every field, including the name color, is set on each call.
 */
package com.syvolor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolor.R;
import com.syvolor.models.EventType;

import java.util.List;

public class EventTypesAdapter extends ArrayAdapter<EventType> {

    private final List<EventType> list;
    private final Activity context;
    /**
     * Position drawn as selected; the field is final, so showing another selection takes a new
     * adapter.
     */
    private final int currentPosition;

    public EventTypesAdapter(Activity context, List<EventType> list, int currentPosition) {
        super(context, R.layout.event_types_row, list);
        this.context = context;
        this.list = list;
        this.currentPosition = currentPosition;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.event_types_row, null);
            viewHolder = new ViewHolder();
            viewHolder.name = view.findViewById(R.id.name);
            viewHolder.description = view.findViewById(R.id.descripton);
            viewHolder.flag = view.findViewById(R.id.flag);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(list.get(position).getName());
        viewHolder.description.setText(list.get(position).getDescription());
        viewHolder.flag.setImageDrawable(list.get(position).getFlag());
        // Both colors are set because a recycled row may still carry the highlight from another
        // position. Example: with currentPosition 2, row 2 gets event_color_02, while rows 0, 1
        // and 3 get textPrimary.
        if (currentPosition == position) {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.event_color_02));
        } else {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.textPrimary));
        }
        return view;
    }

    private static class ViewHolder {
        private TextView name;
        private TextView description;
        private ImageView flag;
    }
}
