/*
 * Callback handed one ChildRequests object via onChildRequestChangedListner.
 */
package com.syvolor.interfaces;

import com.syvolor.models.ChildRequests;

public interface OnChildRequestsChangedListner {
    void onChildRequestChangedListner(ChildRequests childRequests);
}
