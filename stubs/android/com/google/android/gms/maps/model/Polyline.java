// Stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK): a line the code put on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private float width;
    private int color;
    private List<PatternItem> pattern;
    /**
     * Caps and joint type are stored but have no getters, unlike the SDK.
     */
    private RoundCap startCap;
    private RoundCap endCap;
    private int jointType;
    private Object tag;

    /**
     * Geodesic and clickable from the options are dropped, whereas the SDK's Polyline keeps them.
     */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** null = a solid line. */
    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
    }

    public void setStartCap(RoundCap cap) {
        this.startCap = cap;
    }

    public void setEndCap(RoundCap cap) {
        this.endCap = cap;
    }

    public void setJointType(int jointType) {
        this.jointType = jointType;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
