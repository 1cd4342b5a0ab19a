/*
 * Lists a child's app requests, each with a banned or allowed icon. The icon depends on the
 * request status and, for status 0, on whether the app's category is in the forbidden-category
 * list kept on the memory controller. Binding also rewrites statuses 3, 4 and a forbidden 0 to 2
 * on the model itself. As a result, the item passed to the OnChildRequestsListner on a row tap
 * already carries the banned status.
 */
package com.syvolor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.interfaces.OnChildRequestsListner;
import com.syvolor.models.ChildRequests;

import java.util.List;

/**
 * App requests for one device. devicePos picks the forbidden-category list: 0 uses the first list,
 * any other value the second.
 */
public class ChildRequestsAppAdapter extends RecyclerView.Adapter<ChildRequestsAppAdapter.MyCHView> {

    private List<ChildRequests> childRequestsArrayList;
    private OnChildRequestsListner childRequestsListner;
    private int devicePos;

    public ChildRequestsAppAdapter(List<ChildRequests> childRequestsArrayList, OnChildRequestsListner childRequestsListner, int pos) {
        this.childRequestsArrayList = childRequestsArrayList;
        this.childRequestsListner = childRequestsListner;
        this.devicePos = pos;
    }

    static class MyCHView extends RecyclerView.ViewHolder {
        TextView app_name;
        ImageView more;
        ImageView app_status_icon;
        TextView request_time;

        MyCHView(View view) {
            super(view);
            app_name = view.findViewById(R.id.web_pages_url);
            more = view.findViewById(R.id.more_options);
            app_status_icon = view.findViewById(R.id.app_status_icon);
            request_time = view.findViewById(R.id.request_time);
        }
    }

    @Override
    public MyCHView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_request_row, parent, false);
        return new MyCHView(itemView);
    }

    @Override
    public void onBindViewHolder(MyCHView holder, int position) {
        final ChildRequests currentItem = childRequestsArrayList.get(position);
        holder.app_name.setText(currentItem.getAcionId());
        // Both branches below overwrite this value, so it ends true only when the chosen list
        // exists and contains the app's category.
        boolean forbidenCat = true;
        if (devicePos == 0) {
            // A null first list means no category is forbidden.
            if (ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList() != null) {
                forbidenCat = ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList().contains(currentItem.getActionCategory());
            } else {
                forbidenCat = false;
            }

        } else {
            if (ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2() != null && ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2().contains(currentItem.getActionCategory())) {
                forbidenCat = true;
            } else {
                forbidenCat = false;
            }
        }
        // 2 stays banned; 4 and 3 are banned and stored as 2; 0 is banned and stored as 2 only
        // when its category is forbidden. Every other value, including 0 with an allowed category,
        // shows the allowed icon and is left unchanged. Example: status 0 with a listed category
        // becomes 2, so a later rebind takes this first branch.
        if (currentItem.getActionStatus() == 2) {
            holder.app_status_icon.setImageResource(R.drawable.ban_app);
        } else if (currentItem.getActionStatus() == 4) {
            holder.app_status_icon.setImageResource(R.drawable.ban_app);
            currentItem.setActionStatus(2);
        } else if (currentItem.getActionStatus() == 3) {
            holder.app_status_icon.setImageResource(R.drawable.ban_app);
            currentItem.setActionStatus(2);
        } else if ((currentItem.getActionStatus() == 0) && forbidenCat) {
            holder.app_status_icon.setImageResource(R.drawable.ban_app);
            currentItem.setActionStatus(2);
        } else {
            holder.app_status_icon.setImageResource(R.drawable.check_ok_icon);
        }
        // Cleared on every bind, so no row ever shows a request time, recycled or not.
        holder.request_time.setText("");
        holder.itemView.setOnClickListener(v -> childRequestsListner.onChildRequestListner(currentItem));
    }

    @Override
    public int getItemCount() {
        return childRequestsArrayList.size();
    }
}
