// Stand-in for com.google.android.gms.maps.model.RoundCap (Google Maps SDK): a rounded line end.
package com.google.android.gms.maps.model;

public final class RoundCap {
}
