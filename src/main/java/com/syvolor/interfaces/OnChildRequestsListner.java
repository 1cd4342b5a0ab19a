/*
 * Callback handed one ChildRequests object via onChildRequestListner.
 */
package com.syvolor.interfaces;

import com.syvolor.models.ChildRequests;

public interface OnChildRequestsListner {
    void onChildRequestListner(ChildRequests childRequests);
}
