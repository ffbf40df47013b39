/*
 * Adds markers and routes on top of the wrapped Mapbox map: each create call draws an SDK object
 * and returns a fresh handle, and the two maps below tie the handles to those objects. Later
 * updates and removals look up the handle and throw a RuntimeException when it is unknown, for
 * example after it has been removed. Marker visibility is tracked in the handle's own isVisible
 * flag. setupMapView is extended to attach a map view listener whose callbacks do nothing.
 */
package com.garnovan.taxi.android.lib.map.map_impl_mapbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mapbox.old_mapboxsdk.api.ILatLng;
import com.mapbox.old_mapboxsdk.geometry.LatLng;
import com.mapbox.old_mapboxsdk.overlay.Icon;
import com.mapbox.old_mapboxsdk.overlay.Marker;
import com.mapbox.old_mapboxsdk.overlay.PathOverlay;
import com.mapbox.old_mapboxsdk.views.MapView;
import com.mapbox.old_mapboxsdk.views.MapViewListener;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapMarker;
import com.garnovan.taxi.android.lib.map.MapRoute;
import com.garnovan.taxi.android.lib.map.MapRouteOptions;

import java.util.HashMap;
import java.util.Map;

public abstract class MapComponentMapboxMarkers extends MapComponentMapboxWrapper {
    /**
     * Maps handle to SDK marker; an entry stays while its marker is hidden and leaves only in
     * removeMarker.
     */
    private Map<MapMarker, Marker> markers = new HashMap<>();
    /**
     * Maps handle to drawn path; an entry leaves only in removeRoute.
     */
    private Map<MapRoute, PathOverlay> polylines = new HashMap<>();

    public MapComponentMapboxMarkers(Context context) {
        super(context);
    }

    @Override
    public MapMarker createMarker(MapLatLng position, int iconResUsable) {
        // Icons come from a resource id here or from a Bitmap below; both become a Drawable for
        // the shared creation path.
        Drawable drawable = deprecated_getDrawable(context, iconResUsable);
        return createMarkerImpl(position, drawable);
    }

    @Override
    public MapMarker createMarker(MapLatLng position, Bitmap iconBitmapUsable) {
        Drawable drawable = new BitmapDrawable(context.getResources(), iconBitmapUsable);
        return createMarkerImpl(position, drawable);
    }

    private MapMarker createMarkerImpl(MapLatLng position, Drawable drawable) {
        Icon icon = new Icon(drawable);
        LatLng point = new LatLng(position.latitude, position.longitude);
        // Title and description are empty, and the marker is added to the map at once;
        // updateMarkerVisibility decides whether to add or remove by the handle's isVisible flag,
        // not by what the map holds.
        Marker marker = new Marker(mapView, "", "", point);
        marker.setIcon(icon);
        // An x anchor of 0.5 centers the icon horizontally on the point.
        marker.setAnchor(new PointF(0.5f, 2f));
        mapView.addMarker(marker);

        MapMarker mapMarker = new MapMarker();
        markers.put(mapMarker, marker);
        return mapMarker;
    }

    @Override
    public void updateMarkerIcon(MapMarker marker, int iconResUsable) {
        Drawable drawable = deprecated_getDrawable(context, iconResUsable);
        updateMarkerIconImpl(marker, drawable);
    }

    @Override
    public void updateMarkerIcon(MapMarker marker, Bitmap iconBitmapUsable) {
        Drawable drawable = new BitmapDrawable(context.getResources(), iconBitmapUsable);
        updateMarkerIconImpl(marker, drawable);
    }

    public void updateMarkerIconImpl(MapMarker marker, Drawable drawable) {
        // Throws when the handle was removed or came from another component.
        Marker ebaeMarker = markers.get(marker);
        if (ebaeMarker == null) {
            L.warn("updateMarkerPosition - marker not found");
            throw new RuntimeException("updateMarkerPosition - marker not found");
        }
        ebaeMarker.setIcon(new Icon(drawable));
    }

    @Override
    public void updateMarkerPosition(MapMarker marker, MapLatLng position) {
        Marker ebaeMarker = markers.get(marker);
        if (ebaeMarker == null) {
            L.warn("updateMarkerPosition - marker not found");
            throw new RuntimeException("updateMarkerPosition - marker not found");
        }
        ebaeMarker.setPoint(new LatLng(position.latitude, position.longitude));
    }

    @Override
    public void updateMarkerVisibility(MapMarker marker, boolean visible) {
        Marker ebaeMarker = markers.get(marker);
        if (ebaeMarker == null) {
            L.warn("updateMarkerVisibility - marker not found");
            throw new RuntimeException("updateMarkerVisibility - marker not found");
        }
        // Checking the flag first makes repeated calls do nothing, instead of adding the same
        // marker twice or removing it twice.
        if (visible) {
            if (!marker.isVisible) {
                marker.isVisible = true;
                mapView.addMarker(ebaeMarker);
            }
        } else {
            if (marker.isVisible) {
                marker.isVisible = false;
                mapView.removeMarker(ebaeMarker);
            }
        }
    }

    @Override
    public void removeMarker(MapMarker marker) {
        Marker ebaeMarker = markers.get(marker);
        if (ebaeMarker == null) {
            L.warn("removeMarker - marker not found");
            throw new RuntimeException("removeMarker - marker not found");
        }
        // The SDK marker is removed even when it is hidden; a second removeMarker for the same
        // handle throws.
        mapView.removeMarker(ebaeMarker);
        markers.remove(marker);
    }

    @Override
    public MapRoute createRoute(MapRouteOptions options) {
        MapRoute mapRoute = new MapRoute();


        int color = options.color;

        // Width scales with density using integer math: width 4 at density 25 gives 4 * 25 / 10 =
        // 10 pixels, and width 1 at density 15 gives 1.
        int width = options.width * screenDensity10 / 10;
        PathOverlay polyline = new PathOverlay(color, width);

        // Points are added in list order; an empty list still produces an overlay and a handle.
        for (int i = 0; i < options.points.size(); i++) {
            MapLatLng p = options.points.get(i);
            polyline.addPoint(new LatLng(p.latitude, p.longitude));
        }

        mapView.getOverlays()
                .add(polyline);
        // The overlay list is edited directly, so the view is invalidated to redraw it.
        mapView.invalidate();

        polylines.put(mapRoute, polyline);

        return mapRoute;
    }

    @Override
    public void removeRoute(MapRoute mapRoute) {
        PathOverlay polyline = polylines.get(mapRoute);
        if (polyline == null) {
            L.warn("removeRoute - polyline not found");
            throw new RuntimeException("removeRoute - polyline not found");
        }
        mapView.getOverlays()
                .remove(polyline);
        mapView.invalidate();
        // A second removeRoute for the same handle throws.
        polylines.remove(mapRoute);
    }

    public static Drawable deprecated_getDrawable(Context context, int resId) {
        // Uses the single-argument Resources.getDrawable, which resolves no theme attributes.
        return context.getResources().getDrawable(resId);
    }

    @Override
    protected void setupMapView() {
        // Runs from initImpl; the parent sets up the tile source and camera before this listener
        // is attached.
        super.setupMapView();

        mapView.setMapViewListener(mapViewListener);
    }

    /**
     * Every callback is empty, so taps and long presses on markers or on the map are ignored here.
     */
    private MapViewListener mapViewListener = new MapViewListener() {
        @Override
        public void onShowMarker(MapView view, Marker marker) {
        }

        @Override
        public void onHideMarker(MapView view, Marker marker) {
        }

        @Override
        public void onTapMarker(MapView view, Marker marker) {
        }

        @Override
        public void onLongPressMarker(MapView view, Marker marker) {
        }

        @Override
        public void onTapMap(MapView view, ILatLng absolutePixelLocation) {
        }

        @Override
        public void onLongPressMap(MapView view, ILatLng absolutePixelLocation) {
        }
    };
}
