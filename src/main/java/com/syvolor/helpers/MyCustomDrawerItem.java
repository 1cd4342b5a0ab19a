/*
 * Defines an abstract drawer item that shows a label plus an optional badge, with the layout
 * inflated from material_drawer_item_custom. The badge text and style are set through chainable
 * setters that return the concrete subclass type. bindView first binds the shared parts through
 * bindViewHelper, then shows or hides the badge container, applies the typeface and finally runs
 * the post-bind hook. ItemFactory creates a ViewHolder that looks up the badge container, the
 * badge and a second description view.
 */
package com.syvolor.helpers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvolor.R;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.interfaces.ColorfulBadgeable;

import java.util.List;

/**
 * Item is the concrete subclass itself, so the with* setters can return it and calls chain without
 * casts at the call site.
 */
public abstract class MyCustomDrawerItem<Item extends MyCustomDrawerItem> extends MyBaseDescribeableDrawerItem2<Item, MyCustomDrawerItem.ViewHolder> implements ColorfulBadgeable<Item> {
    private StringHolder mBadge;
    private BadgeStyle mBadgeStyle = new BadgeStyle();

    public Item withBadge(StringHolder mBadge) {
        this.mBadge = mBadge;
        // Unchecked cast; it holds only while each subclass passes its own type as Item.
        return (Item) this;
    }

    public Item withBadge(String name) {
        this.mBadge = new StringHolder(name);
        return (Item) this;
    }

    public Item withBadge(int resId) {
        this.mBadge = new StringHolder(resId);
        return (Item) this;
    }

    public Item withBadgeStyle(BadgeStyle mBadgeStyle) {
        this.mBadgeStyle = mBadgeStyle;
        return (Item) this;
    }

    public StringHolder getBadge() {
        return mBadge;
    }

    public BadgeStyle getBadgeStyle() {
        return mBadgeStyle;
    }

    /**
     * Order matters: base parts first, then the badge, then the typeface, and onPostBindView last
     * so listeners see the fully bound view.
     */
    @Override
    public void bindView(ViewHolder holder, List payloads) {
        Context ctx = holder.itemView.getContext();

        //bind the basic view parts
        bindViewHelper(holder);

        //bind the badge
        if (StringHolder.applyToOrHide(mBadge, holder.badge)) {
            // The colour state list pairs the normal and selected text colours, so the badge text
            // follows the item's selection state.
            mBadgeStyle.style(holder.badge, getTextColorStateList(getColor(ctx), getSelectedTextColor(ctx)));
            holder.badgeContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an item without a badge takes up no badge space.
            holder.badgeContainer.setVisibility(View.GONE);
        }

        //set the custom typeface if set
        if (getTypeface() != null) {
            holder.badge.setTypeface(getTypeface());
        }

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, holder.itemView);
    }

    @Override
    public ViewHolderFactory<ViewHolder> getFactory() {
        return new ItemFactory();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.material_drawer_item_custom;
    }

    @Override
    public int getType() {
        // The adapter uses this id to tell item types apart, so it must stay distinct from other
        // item types' ids or view holders could be reused across different layouts.
        return R.id.material_drawer_item_custom;
    }

    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    public static class ViewHolder extends MyBaseViewHolder {
        View badgeContainer;
        TextView badge;
        TextView descriptionDevice2;

        public ViewHolder(View view) {
            super(view);
            this.badgeContainer = view.findViewById(R.id.material_drawer_badge_container);
            this.badge = view.findViewById(R.id.material_drawer_badge);
            this.descriptionDevice2 = view.findViewById(R.id.device_description_2);
        }
    }
}
