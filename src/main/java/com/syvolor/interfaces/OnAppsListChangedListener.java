/*
 * Callback that receives a whole list of ApplicationModel items at once.
 */
package com.syvolor.interfaces;

import com.syvolor.models.ApplicationModel;

import java.util.List;

public interface OnAppsListChangedListener {
    void onApplicationsListStateChanged(List<ApplicationModel> applicationModelList);
}
