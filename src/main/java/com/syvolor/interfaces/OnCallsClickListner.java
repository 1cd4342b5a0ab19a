/*
 * Callback whose one method hands its implementer a CallLogs entry.
 */
package com.syvolor.interfaces;

import com.syvolor.models.CallLogs;

public interface OnCallsClickListner {
    void onCallsClickListner(CallLogs callLogs);
}
