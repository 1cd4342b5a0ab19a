// Stand-in for com.google.android.gms.maps.model.JointType (Google Maps SDK): how line segments join.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int DEFAULT = 0;
    public static final int BEVEL = 1;

    private JointType() {
    }
}
