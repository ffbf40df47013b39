package com.garnovan.taxi.android.lib.map;

/**
 * Map center and zoom changes. changeType is the source flag (11010 = touch) and changePhase
 * 11020 started, 11022 ended, 11023 cancelled; mapCenter may be null for touch phases.
 */
public interface MapNavigationListener {

    void onMapCenterChanging(MapLatLng mapCenter, int changeType, int changePhase);

    void onMapZoomChanged(float zoomLevel);
}
