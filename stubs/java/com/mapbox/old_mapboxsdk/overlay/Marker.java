// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: a point on the map with an icon; moving it asks its MapView to redraw.
package com.mapbox.old_mapboxsdk.overlay;

import android.graphics.PointF;

import com.mapbox.old_mapboxsdk.geometry.LatLng;
import com.mapbox.old_mapboxsdk.views.MapView;
import com.mapbox.old_mapboxsdk.views.util.constants.MapViewConstants;

public class Marker {
    private final MapView mapView;
    private LatLng point;
    private Icon icon;
    private PointF anchor = MapViewConstants.DEFAULT_PIN_ANCHOR;

    public Marker(MapView mv, String title, String description, LatLng latLng) {
        this.mapView = mv;
        this.point = latLng;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        invalidateMap();
    }

    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
        invalidateMap();
    }

    public LatLng getPoint() {
        return point;
    }

    public void setPoint(LatLng point) {
        this.point = point;
        invalidateMap();
    }

    private void invalidateMap() {
        mapView.invalidate();
    }
}
