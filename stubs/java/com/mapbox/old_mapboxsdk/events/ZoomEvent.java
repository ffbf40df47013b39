// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: the map zoom level has changed.
package com.mapbox.old_mapboxsdk.events;

public class ZoomEvent {
    private final float zoomLevel;

    public ZoomEvent(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }
}
