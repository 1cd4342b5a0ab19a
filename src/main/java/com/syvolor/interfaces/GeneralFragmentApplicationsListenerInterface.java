/*
 * Two callbacks: one without arguments, one given a child name and device id.
 */
package com.syvolor.interfaces;

public interface GeneralFragmentApplicationsListenerInterface {
    void refreshAllAppsFragmentVisible();

    void refreshChildRequestsAppFragment(String childName, String deviceId);
}
