// Stand-in for com.google.android.gms.maps.model.Dash (Google Maps SDK): a dash of a stroke pattern, in pixels.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        this.length = length;
    }
}
