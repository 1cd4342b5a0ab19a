/*
 * Lists a child's web requests, each row showing the value of getAcionId and a status icon. Status
 * 2 is drawn as banned and any other status as allowed. Only the more-options icon reports the
 * item to the OnChildRequestsListner; the row itself has no tap handler, and the request time is
 * always blank.
 */
package com.syvolor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.interfaces.OnChildRequestsListner;
import com.syvolor.models.ChildRequests;

import java.util.ArrayList;

public class ChildRequestsAdapter extends RecyclerView.Adapter<ChildRequestsAdapter.MyCHView> {

    private ArrayList<ChildRequests> childRequestsArrayList;
    private OnChildRequestsListner childRequestsListner;

    public ChildRequestsAdapter(ArrayList<ChildRequests> childRequestsArrayList, OnChildRequestsListner childRequestsListner) {
        this.childRequestsArrayList = childRequestsArrayList;
        this.childRequestsListner = childRequestsListner;
    }

    static class MyCHView extends RecyclerView.ViewHolder {

        TextView web_pages_url;
        ImageView more;
        TextView request_time;
        ImageView status_icon;

        MyCHView(View itemView) {
            super(itemView);
            web_pages_url = itemView.findViewById(R.id.web_pages_url);
            more = itemView.findViewById(R.id.more_options);
            request_time = itemView.findViewById(R.id.request_time);
            status_icon = itemView.findViewById(R.id.status_icon);
        }
    }

    @Override
    public MyCHView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_request_row_web, parent, false);
        return new MyCHView(itemView);
    }

    @Override
    public void onBindViewHolder(MyCHView holder, int position) {
        final ChildRequests currentItem = childRequestsArrayList.get(position);
        holder.web_pages_url.setText(currentItem.getAcionId());
        // Statuses 3 and 4 are not folded into 2 here, so they show the allowed icon, unlike in
        // the app request list.
        if (currentItem.getActionStatus() == 2) {
            holder.status_icon.setImageResource(R.drawable.ban_app);
        } else {
            holder.status_icon.setImageResource(R.drawable.check_ok_icon);
        }
        holder.request_time.setText("");
        // The listener captures the item bound at this moment, so after recycling the icon reports
        // the row's current item.
        holder.more.setOnClickListener(v -> childRequestsListner.onChildRequestListner(currentItem));
    }

    @Override
    public int getItemCount() {
        return childRequestsArrayList.size();
    }
}
