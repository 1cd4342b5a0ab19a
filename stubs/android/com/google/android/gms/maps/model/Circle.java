// Stand-in for com.google.android.gms.maps.model.Circle (Google Maps SDK): a circle the code put on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> onMap;
    private final LatLng center;
    private double radius;
    private Object tag;

    /** Made by GoogleMap.addCircle, which passes the list of the map's circles. */
    public Circle(CircleOptions options, List<Circle> onMap) {
        this.onMap = onMap;
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onMap.remove(this);
    }
}
