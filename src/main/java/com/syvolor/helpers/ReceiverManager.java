/*
 * Holds a process-wide instance built from the first context passed to init, plus a static list of
 * receivers. unregisterReceivers unregisters listed receivers through that context and drops them
 * from the list.
 */
package com.syvolor.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ReceiverManager {
    private Context context;

    private static ReceiverManager ref;
    private static List<BroadcastReceiver> receivers = new ArrayList<>();

    public ReceiverManager(Context context) {
        this.context = context;
    }

    public static synchronized ReceiverManager init(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (ref == null)
            ref = new ReceiverManager(context);

        return ref;
    }

    private boolean isReceiverRegistered(BroadcastReceiver receiver) {
        return receivers.contains(receiver);
    }

    public void unregisterReceivers() {
        for (int i = 0; i < receivers.size(); i++) {
            if (isReceiverRegistered(receivers.get(i))) {
                context.unregisterReceiver(receivers.get(i));
                receivers.remove(receivers.get(i));
            }
        }
    }

}
