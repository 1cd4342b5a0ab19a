// Stand-in for com.google.maps.android.clustering.Cluster (android-maps-utils): a group of items drawn as one marker.
package com.google.maps.android.clustering;

public interface Cluster<T extends ClusterItem> {
}
