/*
 * Supplies device names to an ArrayAdapter-based list or spinner. Each row is inflated from
 * select_device_dropdown, and its name TextView is cached in a holder stored as the view's tag.
 */
package com.syvolor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvolor.R;

import java.util.List;

public class DevicesAdapter extends ArrayAdapter<String> {

    private final List<String> list;
    private final Activity context;

    public DevicesAdapter(Activity context, List<String> list) {
        super(context, R.layout.select_device_dropdown, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null view means no recycled row is at hand; otherwise the tag set at creation gives
        // back the holder without another findViewById.
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.select_device_dropdown, null);
            viewHolder = new ViewHolder();
            viewHolder.name = view.findViewById(R.id.device_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The text is set on every call, since a recycled row still shows its old name.
        viewHolder.name.setText(list.get(position));

        return view;
    }

    private static class ViewHolder {
        private TextView name;
    }
}
