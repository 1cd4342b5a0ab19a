/*
 * Shows each WebHistory entry as a row with its URL, its device name, a status icon, and a visit
 * time converted from Belgrade time to the device's zone. Tapping a row's more-options icon hands
 * that entry to the OnWebClickListner given at construction.
 */
package com.syvolor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.interfaces.OnWebClickListner;
import com.syvolor.models.WebHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class BrowsingHistoryAdapter extends RecyclerView.Adapter<BrowsingHistoryAdapter.MyBHView> {
    /**
     * These formatters are fields shared by every bind. The printer writes the weekday, the day,
     * the full month name and a 24-hour time.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd.MMMM, HH:mm");
    private SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ArrayList<WebHistory> webHistoryArrayList;
    private Context mContext;
    private OnWebClickListner onWebBrowsingHistoryClickListner;

    public BrowsingHistoryAdapter(ArrayList<WebHistory> webHistoryArrayList, Context mContext, OnWebClickListner onWebBrowsingHistoryClickListner) {
        this.webHistoryArrayList = webHistoryArrayList;
        this.mContext = mContext;
        this.onWebBrowsingHistoryClickListner = onWebBrowsingHistoryClickListner;
    }

    @Override
    public MyBHView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.web_history_row, parent, false);
        return new MyBHView(itemView);
    }


    @Override
    public void onBindViewHolder(MyBHView holder, int position) {
        WebHistory webHistory = webHistoryArrayList.get(position);
        // Zones are set again on each bind. The parser reads the stored time as Belgrade time, and
        // the printer writes it in the device's current default zone.
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        defaultDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Belgrade"));
        holder.browsing_history.setText(webHistory.getUrl());
        holder.device_name.setText(webHistory.getDeviceName());
        // Status 2 shows the ban icon and every other status the check icon. Both branches set an
        // image, so a recycled row never keeps the previous row's icon.
        if (webHistory.getStatus() == 2) {
            holder.status_icon.setImageResource(R.drawable.ban_app);
        } else {
            holder.status_icon.setImageResource(R.drawable.check_ok_icon);
        }
        String time = "";
        // If parsing fails, time stays empty, so the row shows the visited label with nothing
        // after the colon.
        try {
            Date date = defaultDateFormat.parse(webHistory.getTime());
            time = simpleDateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.browsing_date.setText(mContext.getString(R.string.visited) + ": " + time);
        // The lambda captures this row's WebHistory. Rebinding a recycled holder replaces the
        // listener, so a tap always reports the entry currently shown.
        holder.more_options.setOnClickListener(v -> onWebBrowsingHistoryClickListner.onWebBrowsingHistoryClicked(webHistory));
    }

    @Override
    public int getItemCount() {
        return webHistoryArrayList.size();
    }


    static class MyBHView extends RecyclerView.ViewHolder {
        TextView browsing_history, browsing_date, device_name;
        ImageView more_options, status_icon;

        MyBHView(View itemView) {
            super(itemView);
            browsing_history = itemView.findViewById(R.id.browsing_history);
            browsing_date = itemView.findViewById(R.id.browsing_date);
            device_name = itemView.findViewById(R.id.device_name);
            more_options = itemView.findViewById(R.id.more_options);
            status_icon = itemView.findViewById(R.id.icon_web_history);

        }
    }
}
