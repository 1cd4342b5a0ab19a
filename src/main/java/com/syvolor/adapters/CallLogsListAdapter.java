/*
 * Lists CallLogs entries as rows showing the call type's label and icon, the caller's name or
 * number, the duration, the device name, and the call's date and time. A tap anywhere on a row
 * passes that entry to the OnCallsClickListner given at construction.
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
import com.syvolor.interfaces.OnCallsClickListner;
import com.syvolor.models.CallLogs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallLogsListAdapter extends RecyclerView.Adapter<CallLogsListAdapter.MyViewHolder> {
    /**
     * Parser for stored call dates. None of the three formatters sets a zone, so parsing and
     * printing both use the device's default zone, and the hour is shown as stored.
     */
    private SimpleDateFormat simpleDateFormatCurrent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Date line with the month name and a 12-hour clock with an AM/PM marker, while the hours
     * formatter gives the same instant on a 24-hour clock. A stored 14:05:00 gives 02:05 PM and
     * 14:05.
     */
    private SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMMM dd, yyyy   hh:mm a");
    private SimpleDateFormat simpleDateFormatHours = new SimpleDateFormat("HH:mm");

    private ArrayList<CallLogs> callLogsList;
    private Context mContext;
    private OnCallsClickListner onCallsClickListner;

    public CallLogsListAdapter(ArrayList<CallLogs> callLogsList, Context mContext, OnCallsClickListner onCallsClickListner) {
        this.callLogsList = callLogsList;
        this.mContext = mContext;
        this.onCallsClickListner = onCallsClickListner;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_logs_row, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CallLogs logs = callLogsList.get(position);
        // The call type is compared as text: "1" incoming, "2" outgoing, "3" missed. Missed calls
        // reuse the incoming icon. Other values show neither a label nor an icon.
        switch (logs.getCallType()) {
            case "1":
                holder.call_duration_txt.setText(R.string.incoming);
                holder.icon_call_type.setImageResource(R.drawable.incoming_call_icon);

                break;
            case "2":
                holder.call_duration_txt.setText(R.string.outgoing);
                holder.icon_call_type.setImageResource(R.drawable.outgoing_call_icon);
                break;
            case "3":
                holder.call_duration_txt.setText(R.string.missed);
                holder.icon_call_type.setImageResource(R.drawable.incoming_call_icon);

                break;
            default:
                // Clearing both views matters for recycled holders, which would otherwise keep the
                // previous row's label and icon.
                holder.call_duration_txt.setText("");
                holder.icon_call_type.setImageDrawable(null);
        }
        // The name is used only when it is non-null, non-empty and not the literal text null.
        // Otherwise the phone number is shown.
        if (logs.getCallTypeName() != null && !logs.getCallTypeName().equals("null") && !logs.getCallTypeName().isEmpty()) {
            holder.caller_name_phone.setText(logs.getCallTypeName());
        } else {
            holder.caller_name_phone.setText(logs.getCallerPhoneNumber());
        }
        // The duration is appended exactly as stored, after the duration label and a space, with
        // no unit conversion here.
        holder.call_duration.setText(mContext.getString(R.string.duration) + " " + logs.getCallDuration());
        holder.call_name.setText(logs.getDeviceName());
        String date = "";
        String hours = "";
        // If parsing fails, both date and hours stay empty strings.
        try {
            Date parsedDate = simpleDateFormatCurrent.parse(logs.getCallDate());
            date = simpleDateFormatMonth.format(parsedDate);
            hours = simpleDateFormatHours.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.call_date.setText(date);
        holder.call_hours.setText(hours);
        // The listener is replaced on each bind, so a tap reports the entry now shown in this
        // holder.
        holder.itemView.setOnClickListener(v -> {
            onCallsClickListner.onCallsClickListner(logs);
        });

    }

    @Override
    public int getItemCount() {
        return callLogsList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView caller_name_phone, call_duration, call_name, call_date, call_hours, call_duration_txt;
        ImageView icon_call_type;

        MyViewHolder(View itemView) {
            super(itemView);
            caller_name_phone = itemView.findViewById(R.id.caller_phone_number);
            call_date = itemView.findViewById(R.id.call_date);
            call_hours = itemView.findViewById(R.id.call_hours);
            call_duration = itemView.findViewById(R.id.call_duration);
            call_name = itemView.findViewById(R.id.call_name);
            call_duration_txt = itemView.findViewById(R.id.call_duration_txt);
            icon_call_type = itemView.findViewById(R.id.icon_call_type);
        }
    }
}
