/*
 * Callback whose one method receives a WebHistory entry.
 */
package com.syvolor.interfaces;

import com.syvolor.models.WebHistory;

public interface OnWebClickListner {
    void onWebBrowsingHistoryClicked(WebHistory webHistory);
}
