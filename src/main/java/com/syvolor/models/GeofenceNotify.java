package com.syvolor.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * The last geofence alert sent for a geofence and device: notifyStatus 1 after leaving, 2 after
 * entering. Entries are told apart by the geofence model's (combined) id, as the sync service looks
 * them up.
 */
public class GeofenceNotify implements Serializable {
    public GeofenceModel geofenceModel;
    public int notifyStatus;

    public GeofenceNotify(GeofenceModel geofenceModel, int notifyStatus) {
        this.geofenceModel = geofenceModel;
        this.notifyStatus = notifyStatus;
    }

    public void setNotifyStatus(int notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeofenceNotify)) {
            return false;
        }
        return Objects.equals(geofenceModel, ((GeofenceNotify) o).geofenceModel);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(geofenceModel);
    }
}
