/*
 * Immutable ILatLng value whose equals and hashCode make it usable as a map or set key.
 */
package com.mapbox.old_mapboxsdk.geometry;

import com.mapbox.old_mapboxsdk.api.ILatLng;

/**
 * Immutable point in degrees; equal when latitude and longitude are equal.
 */
public class LatLng implements ILatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        // Double.compare makes NaN equal to NaN and separates 0.0 from -0.0. A null argument fails
        // the instanceof test.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Double.hashCode uses the same bits as the equality check, which keeps hashes consistent
        // with equals.
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }
}
