/*
 * Drawer list item that shows an optional badge plus battery, location, sync and security
 * indicators for up to two devices. Callers set state through the chained with* methods, and
 * bindView copies that state onto a recycled ViewHolder each time the row is shown. The context
 * used for battery colors and the listener that receives device taps are both stored only by
 * withBatteryStatus, so it must run before the item is bound. Tapping a device's battery row
 * reports index 0 or 1 to that listener. The nested factory and ViewHolder connect the item to the
 * secondary-item layout and its view ids.
 */
package com.syvolor.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvolor.R;
import com.syvolor.interfaces.OnDrawerDeviceListener;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.interfaces.ColorfulBadgeable;

import java.util.List;

/**
 * The self-referencing Item parameter lets every with* method return the concrete subclass for
 * chaining, through an unchecked (Item) cast.
 */
public abstract class MyAbstractBadgeableDrawerItem<Item extends MyAbstractBadgeableDrawerItem> extends MyBaseDescribeableDrawerItem<Item, MyAbstractBadgeableDrawerItem.ViewHolder> implements ColorfulBadgeable<Item> {
    private StringHolder mBadge;
    private BadgeStyle mBadgeStyle = new BadgeStyle();
    private Context mContext;
    private OnDrawerDeviceListener onDrawerDeviceListener;

    // -2 means no battery status is known for the device
    private int batteryStatusDevice1 = -2;
    /**
     * Only device 2's value is tested against -2 in bindView; device 1 is always drawn.
     */
    private int batteryStatusDevice2 = -2;
    /**
     * Each status flag means "no warning": true hides the matching container and false shows it.
     */
    private boolean locationStatus = true;
    private boolean syncStatus = true;
    private boolean securityStatus = true;
    private boolean locationStatus2 = true;
    private boolean syncStatus2 = true;
    private boolean securityStatus2 = true;
    private String descriptionDevice2;

    @Override
    public Item withBatteryStatus(OnDrawerDeviceListener onDrawerDeviceListener, int batteryStatus, Context context) {
        this.batteryStatusDevice1 = batteryStatus;
        this.mContext = context;
        this.onDrawerDeviceListener = onDrawerDeviceListener;
        return (Item) this;
    }

    @Override
    public Item withBatteryStatusDevice2(int batteryStatus) {
        this.batteryStatusDevice2 = batteryStatus;
        return (Item) this;
    }

    @Override
    public Item withLocationStatus(boolean status) {
        this.locationStatus = status;
        return (Item) this;
    }

    @Override
    public Item withSecurityStatus(boolean status) {
        this.securityStatus = status;
        return (Item) this;
    }

    @Override
    public Item withSyncStatus(boolean status) {
        this.syncStatus = status;
        return (Item) this;
    }

    @Override
    public Item withLocationStatus2(boolean status) {
        this.locationStatus2 = status;
        return (Item) this;
    }

    @Override
    public Item withSecurityStatus2(boolean status) {
        this.securityStatus2 = status;
        return (Item) this;
    }

    @Override
    public Item withSyncStatus2(boolean status) {
        this.syncStatus2 = status;
        return (Item) this;
    }

    @Override
    public Item withDescriptionDevice2(String description){
        this.descriptionDevice2 = description;
        return (Item) this;
    }

    @Override
    public Item withBadge(StringHolder badge) {
        this.mBadge = badge;
        return (Item) this;
    }

    @Override
    public Item withBadge(String badge) {
        this.mBadge = new StringHolder(badge);
        return (Item) this;
    }

    @Override
    public Item withBadge(int badgeRes) {
        this.mBadge = new StringHolder(badgeRes);
        return (Item) this;
    }

    @Override
    public Item withBadgeStyle(BadgeStyle badgeStyle) {
        this.mBadgeStyle = badgeStyle;
        return (Item) this;
    }

    @Override
    public StringHolder getBadge() {
        return this.mBadge;
    }

    @Override
    public BadgeStyle getBadgeStyle() {
        return this.mBadgeStyle;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        Context ctx = viewHolder.itemView.getContext();

        this.bindViewHelper(viewHolder);
        // applyToOrHide writes the badge text when there is any and hides the badge otherwise; its
        // result decides whether the styled container is shown.
        if (StringHolder.applyToOrHide(this.mBadge, viewHolder.badge)) {
            this.mBadgeStyle.style(viewHolder.badge, this.getTextColorStateList(this.getColor(ctx), this.getSelectedTextColor(ctx)));
            viewHolder.badgeContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeContainer.setVisibility(View.GONE);
        }

        // A maximum of 100 makes the stored value read directly as a percentage.
        viewHolder.progressBarDevice1.setMax(100);
        viewHolder.progressBarDevice1.setProgress(batteryStatusDevice1);

        viewHolder.locationContainer.setVisibility(locationStatus ? View.GONE : View.VISIBLE);
        viewHolder.securityContainer.setVisibility(securityStatus ? View.GONE : View.VISIBLE);
        viewHolder.syncContainer.setVisibility(syncStatus ? View.GONE : View.VISIBLE);

        // The -2 sentinel hides the entire second device block; any other value shows it with its
        // own description and status flags.
        if (batteryStatusDevice2 != -2){
            viewHolder.batteryContainer2.setVisibility(View.VISIBLE);
            viewHolder.progressBarDevice2.setMax(100);
            viewHolder.progressBarDevice2.setProgress(batteryStatusDevice2);
            viewHolder.descriptionDevice2.setText(descriptionDevice2);

            viewHolder.locationContainer2.setVisibility(locationStatus2 ? View.GONE : View.VISIBLE);
            viewHolder.securityContainer2.setVisibility(securityStatus2 ? View.GONE : View.VISIBLE);
            viewHolder.syncContainer2.setVisibility(syncStatus2 ? View.GONE : View.VISIBLE);

        } else
            viewHolder.batteryContainer2.setVisibility(View.GONE);

        // Both bars are tinted on every bind, even when device 2's block is hidden; a -2 value
        // falls into the red band.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.progressBarDevice1.getProgressDrawable().setColorFilter(getBatteryStatusColor(batteryStatusDevice1), PorterDuff.Mode.SRC_IN);
            viewHolder.progressBarDevice2.getProgressDrawable().setColorFilter(getBatteryStatusColor(batteryStatusDevice2), PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.progressBarDevice1.getProgressDrawable().setColorFilter(getBatteryStatusColor(batteryStatusDevice1), PorterDuff.Mode.SRC_IN);
            viewHolder.progressBarDevice2.getProgressDrawable().setColorFilter(getBatteryStatusColor(batteryStatusDevice2), PorterDuff.Mode.SRC_IN);
        }

        // The listeners are reassigned on every bind because views are recycled across items; the
        // indexes 0 and 1 identify which device row was tapped.
        viewHolder.batteryContainer1.setOnClickListener(view -> onDrawerDeviceListener.onDeviceClick(0));
        viewHolder.batteryContainer2.setOnClickListener(view -> onDrawerDeviceListener.onDeviceClick(1));

        // A custom typeface, when one is set, is applied to the badge as well as to the texts set
        // by bindViewHelper.
        if (this.getTypeface() != null) {
            viewHolder.badge.setTypeface(this.getTypeface());
        }

        // Runs the post-bind hook last, so it sees the fully configured view.
        this.onPostBindView(this, viewHolder.itemView);
    }

    /**
     * Values below 20 give red, 20 through 75 give deep orange, and values above 75 give green;
     * for example 20 and 75 are orange, 76 is green and -2 is red.
     */
    private int getBatteryStatusColor(int percent){
        if (percent < 20)
            return ContextCompat.getColor(mContext, R.color.md_red_800);
        else if (percent <= 75)
            return ContextCompat.getColor(mContext, R.color.md_deep_orange_600);
        else
            return ContextCompat.getColor(mContext, R.color.md_green_400);

    }

    @Override
    public ViewHolderFactory<ViewHolder> getFactory() {
        // Creates a new factory on every call; it holds no state.
        return new ItemFactory();
    }

    /**
     * The type id and layout are shared by every subclass, so the ViewHolder's id lookups depend
     * on material_drawer_item_secondary containing all of them.
     */
    @Override
    public int getType() {
        return R.id.material_drawer_item_secondary;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.material_drawer_item_secondary;
    }

    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ItemFactory() {
        }

        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    /**
     * Looks up each child view once per inflated row so bindView can reuse them.
     */
    public static class ViewHolder extends MyBaseViewHolder {
        View badgeContainer;
        TextView badge;
        TextView descriptionDevice2;

        ProgressBar progressBarDevice1;
        ProgressBar progressBarDevice2;

        FrameLayout locationContainer;
        FrameLayout securityContainer;
        FrameLayout syncContainer;
        FrameLayout locationContainer2;
        FrameLayout securityContainer2;
        FrameLayout syncContainer2;

        LinearLayout batteryContainer1;
        LinearLayout batteryContainer2;

        /**
         * A view id missing from the layout leaves its field null.
         */
        public ViewHolder(View view) {
            super(view);
            this.badgeContainer = view.findViewById(R.id.material_drawer_badge_container);
            this.badge = view.findViewById(R.id.material_drawer_badge);

            this.descriptionDevice2 = view.findViewById(R.id.device_description_2);

            this.progressBarDevice1 = view.findViewById(R.id.battery_progress);
            this.progressBarDevice2 = view.findViewById(R.id.battery_progress_2);

            this.batteryContainer2 = view.findViewById(R.id.battery_container_2);
            this.batteryContainer1 = view.findViewById(R.id.battery_container_1);

            this.locationContainer = view.findViewById(R.id.location_container);
            this.syncContainer = view.findViewById(R.id.sync_container);
            this.securityContainer = view.findViewById(R.id.security_container);

            this.locationContainer2 = view.findViewById(R.id.location_container_2);
            this.syncContainer2 = view.findViewById(R.id.sync_container_2);
            this.securityContainer2 = view.findViewById(R.id.security_container_2);
        }
    }
}
