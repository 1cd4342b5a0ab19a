package com.syvolor.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

/**
 * A past location point on the map, grouped by the cluster manager. firstMarker marks the current
 * location; leftMarker tells which of the two devices the point belongs to.
 */
public class MyItem implements ClusterItem, Serializable {
    private final double lat;
    private final double lng;
    private final String title;
    private final String snippet;
    private boolean firstMarker;
    private boolean leftMarker;

    public MyItem(double lat, double lng, String title, String snippet) {
        this.lat = lat;
        this.lng = lng;
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public boolean isFirstMarker() {
        return firstMarker;
    }

    public void setFirstMarker(boolean firstMarker) {
        this.firstMarker = firstMarker;
    }

    public void setLeftMarker(boolean leftMarker) {
        this.leftMarker = leftMarker;
    }
}
