package com.syvolor.models;

import java.io.Serializable;

/**
 * A circular area around a point (latitude, longitude and radius in metres, all as decimal
 * text). Status in the activity log: 1 entered, 2 left. Two models are equal when their ids are,
 * which is how the sync service drops repeated entries from its stored list.
 */
public class GeofenceModel implements Serializable {
    private int geofenceId;
    private String geofenceName;
    private String latitude;
    private String longitude;
    private String radius;
    private int status;

    public int getGeofenceId() {
        return geofenceId;
    }

    public void setGeofenceId(int geofenceId) {
        this.geofenceId = geofenceId;
    }

    public String getGeofenceName() {
        return geofenceName;
    }

    public void setGeofenceName(String geofenceName) {
        this.geofenceName = geofenceName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The tag the map puts on this geofence's circle and marker, made from the id.
     */
    public String getGeofenceTag() {
        return "GEOFENCE_" + geofenceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeofenceModel)) {
            return false;
        }
        return geofenceId == ((GeofenceModel) o).geofenceId;
    }

    @Override
    public int hashCode() {
        return geofenceId;
    }
}
