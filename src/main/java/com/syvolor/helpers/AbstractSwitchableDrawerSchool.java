/*
 * Drawer item whose layout holds five checkboxes and three icons, of which one checkbox and one
 * icon are shown according to the event type 1 to 5. The checked state lives in the item. bindView
 * copies it into the visible checkbox, and that checkbox reports changes through
 * checkedChangeListener, which stores them and calls the listener set with
 * withOnCheckedChangeListener. When the item is not selectable, a click on the row also flips the
 * state. The with methods return the self type Item, so subclasses such as CheckBoxDrawer chain
 * them without casts.
 */
package com.syvolor.helpers;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.syvolor.R;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.BaseDescribeableDrawerItem;
import com.mikepenz.materialdrawer.model.BaseViewHolder;

import java.util.List;

public abstract class AbstractSwitchableDrawerSchool<Item extends AbstractSwitchableDrawerSchool> extends BaseDescribeableDrawerItem<Item, AbstractSwitchableDrawerSchool.ViewHolder> {
    /**
     * Selects the checkbox and icon in bindView. The default 0 matches none of the branches, so
     * this item shows no checkbox and attaches no listener, and the holder keeps the visibilities
     * from its layout or an earlier bind.
     */
    private int type = 0;
    /**
     * The item's own copy of the checked state. It is written by withChecked, by the checkbox
     * callback when the item is enabled, and by the row click when the item is not selectable.
     */
    private boolean checked = false;
    private OnCheckedChangeListener onCheckedChangeListener = null;

    /**
     * Only stores the state; a bound checkbox shows it at the next bindView.
     */
    public Item withChecked(boolean checked) {
        this.checked = checked;
        return (Item) this;
    }

    public Item withEventType(int eventType) {
        this.type = eventType;
        return (Item) this;
    }

    public Item withOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
        return (Item) this;
    }

    /**
     * Maps onto selectable: withCheckable(false) makes a row click toggle the state in bindView's
     * click handler.
     */
    public Item withCheckable(boolean checkable) {
        return this.withSelectable(checkable);
    }

    private OnCheckedChangeListener getOnCheckedChangeListener() {
        return this.onCheckedChangeListener;
    }

    public void bindView(ViewHolder viewHolder, List payloads) {
        this.bindViewHelper(viewHolder);
        // A recycled holder's checkboxes may still carry the listener of the item it showed
        // before; only this item's own checkbox gets this item's listener again below.
        viewHolder.switchViewSchool.setOnCheckedChangeListener(null);
        viewHolder.switchViewHomeWork.setOnCheckedChangeListener(null);
        viewHolder.switchViewHomeActivity.setOnCheckedChangeListener(null);
        viewHolder.switchViewHomeReminder.setOnCheckedChangeListener(null);
        viewHolder.switchViewHomeSleep.setOnCheckedChangeListener(null);
        // Example: withEventType(5) shows the sleep checkbox and sleep icon and hides the other
        // four checkboxes and both other icons. Types 1, 3 and 4 share itemIcon, each with a
        // different image.
        if (this.type == 1) {
            viewHolder.switchViewSchool.setVisibility(View.VISIBLE);
            viewHolder.switchViewHomeWork.setVisibility(View.GONE);
            viewHolder.switchViewHomeSleep.setVisibility(View.GONE);
            viewHolder.switchViewHomeReminder.setVisibility(View.GONE);
            viewHolder.switchViewHomeActivity.setVisibility(View.GONE);
            viewHolder.itemIcon.setVisibility(View.VISIBLE);
            viewHolder.itemIconSleep.setVisibility(View.GONE);
            viewHolder.itemIconHomework.setVisibility(View.GONE);
            viewHolder.itemIcon.setImageResource(R.drawable.school_icon_button);

            // The listener is removed before setChecked so that copying the stored state into the
            // checkbox does not fire checkedChangeListener and report a change to the outer
            // listener.
            viewHolder.switchViewSchool.setOnCheckedChangeListener(null);
            viewHolder.switchViewSchool.setChecked(this.checked);
            viewHolder.switchViewSchool.setOnCheckedChangeListener(this.checkedChangeListener);
            // Only the shown checkbox is enabled here; whether a toggle is kept is decided later
            // by the item's enabled state in checkedChangeListener.
            viewHolder.switchViewSchool.setEnabled(true);
        }  else if (this.type == 2) {
            viewHolder.switchViewHomeWork.setVisibility(View.VISIBLE);
            viewHolder.switchViewSchool.setVisibility(View.GONE);
            viewHolder.switchViewHomeSleep.setVisibility(View.GONE);
            viewHolder.switchViewHomeReminder.setVisibility(View.GONE);
            viewHolder.switchViewHomeActivity.setVisibility(View.GONE);
            viewHolder.itemIcon.setVisibility(View.GONE);
            viewHolder.itemIconSleep.setVisibility(View.GONE);
            viewHolder.itemIconHomework.setVisibility(View.VISIBLE);
            viewHolder.itemIconHomework.setImageResource(R.drawable.homework_icon_button);

            viewHolder.switchViewHomeWork.setOnCheckedChangeListener(null);
            viewHolder.switchViewHomeWork.setChecked(this.checked);
            viewHolder.switchViewHomeWork.setOnCheckedChangeListener(this.checkedChangeListener);
            viewHolder.switchViewHomeWork.setEnabled(true);
        }  else if (this.type == 3) {
            viewHolder.switchViewHomeActivity.setVisibility(View.VISIBLE);
            viewHolder.switchViewSchool.setVisibility(View.GONE);
            viewHolder.switchViewHomeSleep.setVisibility(View.GONE);
            viewHolder.switchViewHomeReminder.setVisibility(View.GONE);
            viewHolder.switchViewHomeWork.setVisibility(View.GONE);
            viewHolder.itemIcon.setVisibility(View.VISIBLE);
            viewHolder.itemIconSleep.setVisibility(View.GONE);
            viewHolder.itemIconHomework.setVisibility(View.GONE);
            viewHolder.itemIcon.setImageResource(R.drawable.activity_icon_button);

            viewHolder.switchViewHomeActivity.setOnCheckedChangeListener(null);
            viewHolder.switchViewHomeActivity.setChecked(this.checked);
            viewHolder.switchViewHomeActivity.setOnCheckedChangeListener(this.checkedChangeListener);
            viewHolder.switchViewHomeActivity.setEnabled(true);
        }  else if (this.type == 4) {
            viewHolder.switchViewHomeReminder.setVisibility(View.VISIBLE);
            viewHolder.switchViewSchool.setVisibility(View.GONE);
            viewHolder.switchViewHomeSleep.setVisibility(View.GONE);
            viewHolder.switchViewHomeWork.setVisibility(View.GONE);
            viewHolder.switchViewHomeActivity.setVisibility(View.GONE);
            viewHolder.itemIcon.setVisibility(View.VISIBLE);
            viewHolder.itemIconSleep.setVisibility(View.GONE);
            viewHolder.itemIconHomework.setVisibility(View.GONE);
            viewHolder.itemIcon.setImageResource(R.drawable.reminder_icon_button);

            viewHolder.switchViewHomeReminder.setOnCheckedChangeListener(null);
            viewHolder.switchViewHomeReminder.setChecked(this.checked);
            viewHolder.switchViewHomeReminder.setOnCheckedChangeListener(this.checkedChangeListener);
            viewHolder.switchViewHomeReminder.setEnabled(true);
        }  else if (this.type == 5) {
            viewHolder.switchViewHomeSleep.setVisibility(View.VISIBLE);
            viewHolder.switchViewSchool.setVisibility(View.GONE);
            viewHolder.switchViewHomeReminder.setVisibility(View.GONE);
            viewHolder.switchViewHomeWork.setVisibility(View.GONE);
            viewHolder.switchViewHomeActivity.setVisibility(View.GONE);
            viewHolder.itemIcon.setVisibility(View.GONE);
            viewHolder.itemIconSleep.setVisibility(View.VISIBLE);
            viewHolder.itemIconHomework.setVisibility(View.GONE);
            viewHolder.itemIconSleep.setImageResource(R.drawable.sleep_icon_button);

            viewHolder.switchViewHomeSleep.setOnCheckedChangeListener(null);
            viewHolder.switchViewHomeSleep.setChecked(this.checked);
            viewHolder.switchViewHomeSleep.setOnCheckedChangeListener(this.checkedChangeListener);
            viewHolder.switchViewHomeSleep.setEnabled(true);
        }

        // Re-registered on every bind, replacing the earlier handler and capturing this holder.
        // When the item is not selectable, a click flips checked and sets all five checkboxes,
        // hidden ones included. Only the visible one has checkedChangeListener attached, and it
        // forwards the change to the outer listener.
        this.withOnDrawerItemClickListener((view, position, drawerItem) -> {
            if (!isSelectable()) {
                checked = !checked;
                viewHolder.switchViewSchool.setChecked(checked);
                viewHolder.switchViewHomeWork.setChecked(checked);
                viewHolder.switchViewHomeActivity.setChecked(checked);
                viewHolder.switchViewHomeReminder.setChecked(checked);
                viewHolder.switchViewHomeSleep.setChecked(checked);

            }
            // Returning false leaves the click unconsumed, so the drawer's own click handling
            // still runs.
            return false;
        });

        // Calls the base post-bind hook with this item and the row view after all state is set.
        this.onPostBindView(this, viewHolder.itemView);
    }

    /**
     * Builds holders through the same factory that getFactory returns.
     */
    public ViewHolder getViewHolder(View v) { return getFactory().create(v); }

    public ViewHolderFactory<ViewHolder> getFactory() {
        return new ItemFactory();
    }

    public int getLayoutRes() {
        return R.layout.drawer_checkbox_school;
    }

    /**
     * The returned id serves as this item's view type in the adapter.
     */
    public int getType() {
        return R.id.material_drawer_item_primary_toggle;
    }

    /**
     * Checks the drawer item's enabled state, not the checkbox's. An enabled item stores isChecked
     * and notifies the outer listener if one is set, while a disabled one undoes the toggle.
     * Example: on a disabled item, a tap that checks the box arrives with true, and the box is set
     * back to false while checked and the listener stay untouched.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (AbstractSwitchableDrawerSchool.this.isEnabled()) {
                AbstractSwitchableDrawerSchool.this.checked = isChecked;
                if (AbstractSwitchableDrawerSchool.this.getOnCheckedChangeListener() != null) {
                    AbstractSwitchableDrawerSchool.this.getOnCheckedChangeListener().onCheckedChanged(AbstractSwitchableDrawerSchool.this, buttonView, isChecked);
                }
            } else {
                // Disabled item: revert the toggle without notifying the listener
                buttonView.setOnCheckedChangeListener(null);
                // Detaching first keeps this setChecked from re-entering the callback, and the
                // listener is reattached right after.
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(AbstractSwitchableDrawerSchool.this.checkedChangeListener);
            }

        }
    };

    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public AbstractSwitchableDrawerSchool.ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    /**
     * Holds the views of the checkbox layout for one row. itemIcon serves types 1, 3 and 4, and
     * the other two icons serve types 2 and 5.
     */
    public static class ViewHolder extends BaseViewHolder {
        private CheckBox switchViewSchool;
        private CheckBox switchViewHomeWork;
        private CheckBox switchViewHomeActivity;
        private CheckBox switchViewHomeReminder;
        private CheckBox switchViewHomeSleep;
        private ImageView itemIcon;
        private ImageView itemIconHomework;
        private ImageView itemIconSleep;

        /**
         * Private, so holders are made through ItemFactory; all eight views are looked up once
         * here by id.
         */
        private ViewHolder(View view) {
            super(view);
            this.switchViewSchool = view.findViewById(R.id.drawer_checkbox);
            this.switchViewHomeWork = view.findViewById(R.id.drawer_checkbox_homework);
            this.switchViewHomeActivity = view.findViewById(R.id.drawer_checkbox_activity);
            this.switchViewHomeReminder = view.findViewById(R.id.drawer_checkbox_reminder);
            this.switchViewHomeSleep = view.findViewById(R.id.drawer_checkbox_sleep);
            this.itemIcon = view.findViewById(R.id.item_icon);
            this.itemIconHomework = view.findViewById(R.id.item_icon_homework);
            this.itemIconSleep = view.findViewById(R.id.item_icon_sleep);
        }
    }
}
