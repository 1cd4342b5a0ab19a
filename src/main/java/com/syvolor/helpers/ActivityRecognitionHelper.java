package com.syvolor.helpers;

import android.Manifest;

/**
 * Worked intervals: detection 30 000 ms, location updates 20 000 ms, fastest 20 000 / 2 = 10 000
 * ms.
 */
public class ActivityRecognitionHelper {

    /**
     * The action and extra names carry the package prefix so they do not collide with other apps'
     * broadcasts.
     */
    public static final String BROADCAST_ACTION = "com.syvolor.mtsmeerkiddo.BROADCAST_ACTION";
    public static final String ACTIVITY_EXTRA = "com.syvolor.mtsmeerkiddo.ACTIVITY_EXTRA";
    private static final String PCG_NAME = "com.syvolor.mtsmeerkiddo";

    /**
     * The desired interval for activity recognition updates, in milliseconds.
     */
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 1000 * 30;

    /**
     * The desired interval for location updates, in milliseconds.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 20;

    /**
     * The fastest rate for active location updates, in milliseconds.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    public static final String LAST_LOCATION_LAT = "LAST_LOCATION_LAT";
    /**
     * Stored as a String; it must be parsed before use as a coordinate.
     */
    public static final String LAST_LOCATION_LAT_DEFAULT = "17.1413343";

    public static final String LOCATION_PERMISSION_COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
}
