// Stand-in for com.google.android.gms.maps.model.PatternItem (Google Maps SDK): one element of a stroke pattern.
package com.google.android.gms.maps.model;

public abstract class PatternItem {
}
