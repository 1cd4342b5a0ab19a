package com.syvolor.helpers;

import android.content.Context;

import com.syvolor.interfaces.OnDrawerDeviceListener;

/**
 * Base of a drawer row that also shows the state of up to two devices: battery, location,
 * security and sync. Each with* setter returns the row, so calls can be chained.
 */
public abstract class MyBaseDescribeableDrawerItem<T, VH extends MyBaseViewHolder> extends MyBaseDescribeableDrawerItem2<T, VH> {

    /**
     * The listener hears taps on the battery blocks; the context gives the battery colours.
     */
    public abstract T withBatteryStatus(OnDrawerDeviceListener onDrawerDeviceListener, int batteryStatus, Context context);

    public abstract T withBatteryStatusDevice2(int batteryStatus);

    public abstract T withLocationStatus(boolean status);

    public abstract T withSecurityStatus(boolean status);

    public abstract T withSyncStatus(boolean status);

    public abstract T withLocationStatus2(boolean status);

    public abstract T withSecurityStatus2(boolean status);

    public abstract T withSyncStatus2(boolean status);

    public abstract T withDescriptionDevice2(String description);
}
