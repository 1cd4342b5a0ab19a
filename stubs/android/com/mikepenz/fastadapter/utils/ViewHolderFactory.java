// Stand-in for fastadapter 2.x's com.mikepenz.fastadapter.utils.ViewHolderFactory (gone from the AndroidX line, fastadapter 3.x).
package com.mikepenz.fastadapter.utils;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public interface ViewHolderFactory<VH extends RecyclerView.ViewHolder> {
    VH create(View v);
}
