/*
 * Turns a list of categories into one flat list of rows. Each category gives a header row,
 * followed by its app rows when its name is in the expanded set. locate and getItemCount walk the
 * categories the same way, so positions and the count always agree. Tapping a header toggles its
 * name and redraws the whole list. Binding an app row can rewrite its status on the caller's
 * model, and the listener is told whether the app's category is forbidden for this device.
 */
package com.syvolor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.interfaces.OnCategoryItemClickListener;
import com.syvolor.models.AppCategoryModel;
import com.syvolor.models.ApplicationModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One device's apps under their categories. A category row opens or closes the category; an app
 * row goes to the listener with its category and whether that category is blocked. devicePos picks
 * the stored forbidden-category list: 0 uses the first list, any other value the second.
 */
public class ExpandableAppsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType derives these from locate, so onCreateViewHolder inflates a header row for
     * -1 app indexes and an app row otherwise.
     */
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_APP = 1;

    private final Activity activity;
    private final OnCategoryItemClickListener listener;
    /**
     * The caller's list, read again on every change it notifies.
     */
    private final List<AppCategoryModel> appCategoryModelList;
    private final int devicePos;
    /**
     * Names of the open categories.
     */
    private final Set<String> expanded = new HashSet<>();

    /**
     * The expanded set starts empty, so at first the list has exactly one row per category.
     */
    public ExpandableAppsRecyclerViewAdapter(Activity activity, OnCategoryItemClickListener listener, List<AppCategoryModel> appCategoryModelList, int devicePos) {
        this.activity = activity;
        this.listener = listener;
        this.appCategoryModelList = appCategoryModelList;
        this.devicePos = devicePos;
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView statusIcon;

        CategoryHolder(View view) {
            super(view);
            name = view.findViewById(R.id.category_name);
            statusIcon = view.findViewById(R.id.category_status_icon);
        }
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView status;
        ImageView statusIcon;

        AppHolder(View view) {
            super(view);
            name = view.findViewById(R.id.app_name);
            status = view.findViewById(R.id.app_status);
            statusIcon = view.findViewById(R.id.app_status_icon);
        }
    }

    /**
     * The forbidden list is read from the memory controller on every bind, so a change there shows
     * on the next bind without a new adapter. A match needs the exact category name.
     */
    private boolean isCategoryDisabled(String categoryName) {
        List<String> forbidden = devicePos == 0
                ? ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList()
                : ApplicationController.getInstance().getMemoryController().getForbidenCategoriesList2();
        return forbidden.contains(categoryName);
    }

    /**
     * {category index, app index or -1 for the category row} of a list position.
     */
    private int[] locate(int position) {
        // Trace with A open holding 2 apps and B closed: 0 gives {0,-1}, 1 gives {0,0}, 2 gives
        // {0,1}. For 3, A's header brings it to 2 and A's apps bring it to 0, so it gives {1,-1}.
        for (int i = 0; i < appCategoryModelList.size(); i++) {
            if (position == 0) {
                return new int[]{i, -1};
            }
            position--;
            AppCategoryModel category = appCategoryModelList.get(i);
            if (expanded.contains(category.getCategoryName())) {
                if (position < category.getApplicationModelList().size()) {
                    return new int[]{i, position};
                }
                position -= category.getApplicationModelList().size();
            }
        }
        // Reached only for a position at or beyond getItemCount.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        // This must count rows exactly as locate skips them, or positions near the end would fail
        // in locate.
        int count = 0;
        for (AppCategoryModel category : appCategoryModelList) {
            count++;
            if (expanded.contains(category.getCategoryName())) {
                count += category.getApplicationModelList().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_CATEGORY : TYPE_APP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CATEGORY) {
            return new CategoryHolder(inflater.inflate(R.layout.apps_category_row, parent, false));
        }
        return new AppHolder(inflater.inflate(R.layout.apps_app_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind walks the categories from the start, so binding costs time in proportion to
        // the number of categories before the row.
        int[] place = locate(position);
        final AppCategoryModel category = appCategoryModelList.get(place[0]);
        final String categoryName = category.getCategoryName();
        // Computed once per bind and used for both the header icon and the flag passed to the
        // listener for an app.
        final boolean categoryDisabled = isCategoryDisabled(categoryName);

        if (place[1] < 0) {
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            categoryHolder.name.setText(categoryName);
            categoryHolder.statusIcon.setImageResource(categoryDisabled ? R.drawable.ban_app : R.drawable.check_ok_icon);
            categoryHolder.itemView.setOnClickListener(v -> {
                // remove returns true when the category was open, which closes it; otherwise it is
                // added, which opens it.
                if (!expanded.remove(categoryName)) {
                    expanded.add(categoryName);
                }
                // A whole-list refresh is needed because opening or closing shifts the position of
                // every later row.
                notifyDataSetChanged();
            });
            return;
        }

        AppHolder appHolder = (AppHolder) holder;
        final ApplicationModel app = category.getApplicationModelList().get(place[1]);
        // An app that follows its category (0) is blocked with a blocked category; it is rewritten
        // to 2 on the model itself, as in ChildRequestsAppAdapter, so the listener receives 2.
        if (app.getStatus() == 0 && categoryDisabled) {
            // The rewrite stays on the model, so the app keeps status 2 even after its category
            // leaves the forbidden list, until the models are reloaded.
            app.setStatus(2);
        }
        appHolder.name.setText(app.getApp_name());
        // 2 shows as blocked, 3 as an hours limit and 4 as a start–end interval. Any other value,
        // including 0 and 1, shows as allowed.
        if (app.getStatus() == 2) {
            appHolder.statusIcon.setImageResource(R.drawable.ban_app);
            appHolder.status.setText(R.string.app_status_blocked);
        } else if (app.getStatus() == 3) {
            appHolder.statusIcon.setImageResource(R.drawable.time_limit_icon);
            appHolder.status.setText(activity.getString(R.string.app_status_hours, app.getHours()));
        } else if (app.getStatus() == 4) {
            appHolder.statusIcon.setImageResource(R.drawable.time_limit_icon);
            appHolder.status.setText(activity.getString(R.string.app_status_interval, app.getStartTime(), app.getEndTime()));
        } else {
            appHolder.statusIcon.setImageResource(R.drawable.check_ok_icon);
            appHolder.status.setText(R.string.app_status_allowed);
        }
        // The disabled flag is the value at bind time; a later change to the forbidden list
        // reaches the listener only after a rebind.
        appHolder.itemView.setOnClickListener(v -> listener.onChildClicked(app, categoryName, categoryDisabled));
    }
}
