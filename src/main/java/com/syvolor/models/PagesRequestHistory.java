package com.syvolor.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the web pages screen shows for a child: the blocked pages, the browsing history and the
 * child's page requests. Each list starts empty, since a list with no entries is never set.
 */
public class PagesRequestHistory implements Serializable {
    private ArrayList<WebPage> webPagesArrayList = new ArrayList<>();
    private ArrayList<WebHistory> webHistoryArrayList = new ArrayList<>();
    private ArrayList<ChildRequests> childRequestsArrayList = new ArrayList<>();

    public ArrayList<WebPage> getWebPagesArrayList() {
        return webPagesArrayList;
    }

    public void setWebPagesArrayList(ArrayList<WebPage> webPagesArrayList) {
        this.webPagesArrayList = webPagesArrayList;
    }

    public ArrayList<WebHistory> getWebHistoryArrayList() {
        return webHistoryArrayList;
    }

    public void setWebHistoryArrayList(ArrayList<WebHistory> webHistoryArrayList) {
        this.webHistoryArrayList = webHistoryArrayList;
    }

    public ArrayList<ChildRequests> getChildRequestsArrayList() {
        return childRequestsArrayList;
    }

    public void setChildRequestsArrayList(ArrayList<ChildRequests> childRequestsArrayList) {
        this.childRequestsArrayList = childRequestsArrayList;
    }
}
