package com.syvolor.helpers;

import android.view.View;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem;

/**
 * Base of the app's drawer rows: a name, a description and an icon, bound by bindViewHelper.
 * The row's holder comes from its getFactory().
 */
public abstract class MyBaseDescribeableDrawerItem2<T, VH extends MyBaseViewHolder> extends BaseDescribeableDrawerItem<T, VH> {

    public abstract ViewHolderFactory<VH> getFactory();

    /**
     * The adapter asks the item for a holder of the view it inflated from getLayoutRes().
     */
    @Override
    public VH getViewHolder(View v) {
        return getFactory().create(v);
    }
}
