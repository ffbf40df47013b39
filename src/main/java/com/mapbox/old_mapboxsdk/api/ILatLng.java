package com.mapbox.old_mapboxsdk.api;

/**
 * A geographic point in degrees.
 */
public interface ILatLng {
    double getLatitude();

    double getLongitude();
}
