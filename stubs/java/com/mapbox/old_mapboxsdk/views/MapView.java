// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: keeps centre, zoom, markers, overlays and listeners, pans on a one-finger drag (Web Mercator) and draws a plain background.
package com.mapbox.old_mapboxsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.old_mapboxsdk.api.ILatLng;
import com.mapbox.old_mapboxsdk.events.MapListener;
import com.mapbox.old_mapboxsdk.events.ScrollEvent;
import com.mapbox.old_mapboxsdk.events.ZoomEvent;
import com.mapbox.old_mapboxsdk.geometry.BoundingBox;
import com.mapbox.old_mapboxsdk.geometry.LatLng;
import com.mapbox.old_mapboxsdk.overlay.Marker;
import com.mapbox.old_mapboxsdk.overlay.Overlay;
import com.mapbox.old_mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.old_mapboxsdk.views.util.constants.MapViewConstants;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View implements MapViewConstants {
    private static final double MAX_LATITUDE = 85.05112878;
    private static final int BACKGROUND_COLOR = 0xFFE8E4DC;

    private final MapController controller = new MapController(this);
    private final List<MapListener> listeners = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Overlay> overlays = new ArrayList<>();
    /**
     * This stub stores the listener but never calls it; the SDK's MapView reports taps and long
     * presses on markers and on the map to it.
     */
    private MapViewListener mapViewListener;
    private ITileLayer tileSource;
    private BoundingBox scrollableAreaLimit;
    private LatLng center = new LatLng(0, 0);
    private float zoom = 0;
    private float minZoom = 0;
    private float maxZoom = 22;
    private float lastTouchX, lastTouchY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public void addListener(MapListener listener) {
        listeners.add(listener);
    }

    public void setMapViewListener(MapViewListener listener) {
        mapViewListener = listener;
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
        invalidate();
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        invalidate();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setTileSource(ITileLayer aTileSource) {
        tileSource = aTileSource;
        invalidate();
    }

    public ITileLayer getTileProvider() {
        return tileSource;
    }

    public void setScrollableAreaLimit(BoundingBox limit) {
        scrollableAreaLimit = limit;
        moveTo(center, zoom);
    }

    public void setMinZoomLevel(float minZoomLevel) {
        minZoom = minZoomLevel;
        moveTo(center, zoom);
    }

    public void setMaxZoomLevel(float maxZoomLevel) {
        maxZoom = maxZoomLevel;
        moveTo(center, zoom);
    }

    public LatLng getCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoom;
    }

    public void setCenter(ILatLng point) {
        moveTo(point, zoom);
    }

    public void setZoom(float zoomLevel) {
        moveTo(center, zoomLevel);
    }

    public void zoomIn() {
        setZoom(zoom + 1);
    }

    public void zoomOut() {
        setZoom(zoom - 1);
    }

    /**
     * Centres the box; once laid out, also picks the zoom at which it fits the view (regionFit) or
     * fills it.
     */
    public void zoomToBoundingBox(BoundingBox box, boolean regionFit, boolean animated) {
        double x1 = mercatorX(box.getLonWest()), x2 = mercatorX(box.getLonEast());
        double y1 = mercatorY(box.getLatNorth()), y2 = mercatorY(box.getLatSouth());
        LatLng middle = new LatLng(latitudeOf((y1 + y2) / 2), longitudeOf((x1 + x2) / 2));
        float newZoom = zoom;
        if (getWidth() > 0 && getHeight() > 0) {
            double zx = Math.log(getWidth() / (tileSizePixels() * (x2 - x1))) / Math.log(2);
            double zy = Math.log(getHeight() / (tileSizePixels() * (y2 - y1))) / Math.log(2);
            newZoom = (float) (regionFit ? Math.min(zx, zy) : Math.max(zx, zy));
        }
        if (animated) {
            controller.setZoomAnimated(newZoom, middle, true, false, null);
        } else {
            moveTo(middle, newZoom);
        }
    }

    /**
     * Sets centre and zoom within the limits and tells the listeners what changed.
     */
    void moveTo(ILatLng point, float newZoom) {
        float z = Math.max(minZoom, Math.min(maxZoom, newZoom));
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitude()));
        double lon = point.getLongitude();
        if (scrollableAreaLimit != null) {
            lat = Math.max(scrollableAreaLimit.getLatSouth(), Math.min(scrollableAreaLimit.getLatNorth(), lat));
            lon = Math.max(scrollableAreaLimit.getLonWest(), Math.min(scrollableAreaLimit.getLonEast(), lon));
        }
        LatLng newCenter = new LatLng(lat, lon);
        boolean moved = !newCenter.equals(center);
        boolean zoomed = z != zoom;
        center = newCenter;
        zoom = z;
        if (moved) {
            for (MapListener listener : new ArrayList<>(listeners)) listener.onScroll(new ScrollEvent());
        }
        if (zoomed) {
            for (MapListener listener : new ArrayList<>(listeners)) listener.onZoom(new ZoomEvent(z));
        }
        if (moved || zoomed) invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a drag is handled here, and it follows the first pointer, so the SDK's pinch and
        // double-tap zoom and marker taps do nothing; nothing rotates the map, so onRotate is
        // never fired.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                controller.stopAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                double world = tileSizePixels() * Math.pow(2, zoom);
                double x = mercatorX(center.getLongitude()) - (event.getX() - lastTouchX) / world;
                double y = mercatorY(center.getLatitude()) - (event.getY() - lastTouchY) / world;
                moveTo(new LatLng(latitudeOf(y), longitudeOf(x - Math.floor(x))), zoom);
                break;
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat background is painted; the SDK's MapView draws the tiles of its tile source,
        // the overlays and the markers, and this stub draws none of them.
        canvas.drawColor(BACKGROUND_COLOR);
    }

    private int tileSizePixels() {
        return tileSource != null && tileSource.getTileSizePixels() > 0 ? tileSource.getTileSizePixels() : 256;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
