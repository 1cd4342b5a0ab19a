// Stand-in for FastAdapter 2's com.mikepenz.fastadapter.utils.ViewHolderFactory (gone from FastAdapter 3 / MaterialDrawer 6): makes an item's holder from its view.
package com.mikepenz.fastadapter.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The drawer items' getFactory() returns one; MyBaseDescribeableDrawerItem2.getViewHolder(View)
 * hands the library's call on to it.
 */
public interface ViewHolderFactory<VH extends RecyclerView.ViewHolder> {
    VH create(View v);
}
