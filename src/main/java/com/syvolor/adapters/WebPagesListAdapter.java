package com.syvolor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.interfaces.OnWebPagesClickListner;
import com.syvolor.models.WebPage;

import java.util.ArrayList;

/**
 * Rows of the child's blocked pages. Holds the list the fragment changes, and a tap on a row
 * hands its page to the listener.
 */
public class WebPagesListAdapter extends RecyclerView.Adapter<WebPagesListAdapter.MyWPView> {

    private ArrayList<WebPage> webPagesArrayList;
    private OnWebPagesClickListner onWebPagesClickListner;

    public WebPagesListAdapter(ArrayList<WebPage> webPagesArrayList, OnWebPagesClickListner onWebPagesClickListner) {
        this.webPagesArrayList = webPagesArrayList;
        this.onWebPagesClickListner = onWebPagesClickListner;
    }

    static class MyWPView extends RecyclerView.ViewHolder {

        TextView web_pages_url;

        MyWPView(View itemView) {
            super(itemView);
            web_pages_url = itemView.findViewById(R.id.web_pages_url);
        }
    }

    @Override
    public MyWPView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.web_page_row, parent, false);
        return new MyWPView(itemView);
    }

    @Override
    public void onBindViewHolder(MyWPView holder, int position) {
        final WebPage webPage = webPagesArrayList.get(position);
        holder.web_pages_url.setText(webPage.getUrl());
        holder.itemView.setOnClickListener(v -> onWebPagesClickListner.onWebPageClickListner(webPage));
    }

    @Override
    public int getItemCount() {
        return webPagesArrayList.size();
    }
}
