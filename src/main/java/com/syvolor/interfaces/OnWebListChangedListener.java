/*
 * Callback handed one WebHistory entry through onWebListStateChanged.
 */
package com.syvolor.interfaces;

import com.syvolor.models.WebHistory;

public interface OnWebListChangedListener {
    void onWebListStateChanged(WebHistory webHistory);
}
