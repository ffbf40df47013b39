// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: what MapView reads from its tile source.
package com.mapbox.old_mapboxsdk.tileprovider.tilesource;

import com.mapbox.old_mapboxsdk.geometry.BoundingBox;
import com.mapbox.old_mapboxsdk.geometry.LatLng;

public interface ITileLayer {
    BoundingBox getBoundingBox();

    LatLng getCenterCoordinate();

    float getMinimumZoomLevel();

    float getMaximumZoomLevel();

    int getTileSizePixels();
}
