/*
 * Lists a child's timeline events in a RecyclerView. Each row shows the event text, an icon taken
 * from the model, an optional description and the event time cut down to hours and minutes. A tap
 * hands the row's model to the OnEventClickListener given at construction.
 */
package com.syvolor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.interfaces.OnEventClickListener;
import com.syvolor.models.ChildMainScreenModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChildMainScreenAdapter extends RecyclerView.Adapter<ChildMainScreenAdapter.MyView> {

    private ArrayList<ChildMainScreenModel> childMainScreenModelArray;
    /**
     * Input format of event times; the format below keeps only hour and minute, so a time part of
     * 14:05:30 shows as 14:05.
     */
    private SimpleDateFormat simpleDateFormatCurrent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat simpleDateFormatHours = new SimpleDateFormat("HH:mm");
    private OnEventClickListener onEventClickListener;

    public ChildMainScreenAdapter(ArrayList<ChildMainScreenModel> childMainScreenModels, OnEventClickListener onEventClickListener) {
        this.childMainScreenModelArray = childMainScreenModels;
        this.onEventClickListener = onEventClickListener;
    }

    static class MyView extends RecyclerView.ViewHolder {
        TextView time;
        TextView ampm;
        ImageView icon_main;
        TextView child_event;
        TextView child_event_description;
        ImageView description_icon;

        MyView(View view) {
            super(view);
            time = view.findViewById(R.id.time_child_src);
            ampm = view.findViewById(R.id.ampm);
            icon_main = view.findViewById(R.id.icon_event_type);
            child_event = view.findViewById(R.id.text_event_type);
            child_event_description = view.findViewById(R.id.text_event_description);
            description_icon = view.findViewById(R.id.icon_event_type_more_action);
        }
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_main_screen_row, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        ChildMainScreenModel currentItem = childMainScreenModelArray.get(position);
        holder.child_event.setText(currentItem.getChildEvent());
        // Set to a single space first, so a recycled row drops the previous description when this
        // item's description is null.
        holder.child_event_description.setText(" ");
        holder.icon_main.setImageResource(currentItem.getSmileIcon());
        String hour;
        try {
            Date date = simpleDateFormatCurrent.parse(currentItem.getTime_child_main());
            hour = simpleDateFormatHours.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            hour = "";
        }
        if (currentItem.getChildEventDescription() != null) {
            holder.child_event_description.setText(currentItem.getChildEventDescription());
        }
        holder.time.setText(hour);
        // The listener is replaced on each bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener(view -> onEventClickListener.onEventClick(currentItem));
    }

    @Override
    public int getItemCount() {
        return childMainScreenModelArray.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }
}
