/*
 * Binds each message of the host's list to a row with its number, text and formatted date, and
 * passes a tap to the listener with that message. The adapter keeps the host's list itself, so the
 * host edits it and then notifies the adapter.
 */
package com.syvolor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.interfaces.OnSmsItemClickListener;
import com.syvolor.models.Sms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of text messages: the other side's number, the text and the date. A tap hands the message
 * to the listener.
 */
public class SmsListAdapter extends RecyclerView.Adapter<SmsListAdapter.MyViewHolder> {
    /**
     * One formatter serves every row: day.month.year with 24-hour hours and minutes, no seconds,
     * in the device's default time zone.
     */
    private SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private ArrayList<Sms> smsList;
    private OnSmsItemClickListener onSmsItemClickListener;

    public SmsListAdapter(ArrayList<Sms> smsList, OnSmsItemClickListener onSmsItemClickListener) {
        this.smsList = smsList;
        this.onSmsItemClickListener = onSmsItemClickListener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView smsNumber, smsText, smsDate;

        MyViewHolder(View itemView) {
            super(itemView);
            smsNumber = itemView.findViewById(R.id.sms_number);
            smsText = itemView.findViewById(R.id.sms_text);
            smsDate = itemView.findViewById(R.id.sms_date);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sms_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Sms sms = smsList.get(position);
        holder.smsNumber.setText(sms.getNumber());
        holder.smsText.setText(sms.getMsg());
        // A time that cannot be read shows no date.
        holder.smsDate.setText(sms.getDateTime() == null ? "" : simpleDateFormatDate.format(sms.getDateTime()));
        // The lambda captures the message bound here, so a recycled row is rewired on each bind.
        holder.itemView.setOnClickListener(v -> onSmsItemClickListener.onSmsItemClicked(sms));
    }

    @Override
    public int getItemCount() {
        return smsList.size();
    }
}
