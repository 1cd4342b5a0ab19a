/*
 * Shows each alert word as a text row and passes a tap to the listener with that row's model. The
 * adapter keeps the host's list itself rather than a copy. The host therefore edits the list and
 * then notifies the adapter, and both the count and the rows come from the list as it stands.
 */
package com.syvolor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolor.R;
import com.syvolor.interfaces.OnKeywordClickListener;
import com.syvolor.models.KeywordAlertModel;

import java.util.ArrayList;

/**
 * Rows of alert words. The list is the host's own instance; a tap hands the word to the listener.
 */
public class KeyWordAlertAdapter extends RecyclerView.Adapter<KeyWordAlertAdapter.MyViewHolder> {

    private ArrayList<KeywordAlertModel> keywordList;
    private OnKeywordClickListener onKeywordClickListener;

    public KeyWordAlertAdapter(ArrayList<KeywordAlertModel> keywordList, OnKeywordClickListener onKeywordClickListener) {
        this.keywordList = keywordList;
        this.onKeywordClickListener = onKeywordClickListener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView keyword;

        MyViewHolder(View itemView) {
            super(itemView);
            keyword = itemView.findViewById(R.id.keyword);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.keyword_alert_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final KeywordAlertModel keywordAlertModel = keywordList.get(position);
        holder.keyword.setText(keywordAlertModel.getKeyword());
        // The lambda captures the model bound here, so a recycled row is rewired to its new word
        // on each bind.
        holder.itemView.setOnClickListener(v -> onKeywordClickListener.onKeywordClick(keywordAlertModel));
    }

    @Override
    public int getItemCount() {
        return keywordList.size();
    }
}
