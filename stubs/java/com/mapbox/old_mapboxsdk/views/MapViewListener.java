// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: marker and map tap callbacks.
package com.mapbox.old_mapboxsdk.views;

import com.mapbox.old_mapboxsdk.api.ILatLng;
import com.mapbox.old_mapboxsdk.overlay.Marker;

public interface MapViewListener {
    void onShowMarker(MapView pMapView, Marker pMarker);

    void onHideMarker(MapView pMapView, Marker pMarker);

    void onTapMarker(MapView pMapView, Marker pMarker);

    void onLongPressMarker(MapView pMapView, Marker pMarker);

    void onTapMap(MapView pMapView, ILatLng pPosition);

    void onLongPressMap(MapView pMapView, ILatLng pPosition);
}
