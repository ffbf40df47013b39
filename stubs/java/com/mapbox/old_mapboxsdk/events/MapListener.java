// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: told of centre, zoom and rotation changes of a MapView.
package com.mapbox.old_mapboxsdk.events;

public interface MapListener {
    void onScroll(ScrollEvent event);

    void onZoom(ZoomEvent event);

    void onRotate(RotateEvent event);
}
