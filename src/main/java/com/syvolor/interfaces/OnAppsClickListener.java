package com.syvolor.interfaces;

/**
 * Marker: its implementer overrides no method of it.
 */
public interface OnAppsClickListener {
}
