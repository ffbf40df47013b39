/*
 * Declares what a map widget offers the app: one-time setup from saved state, the view to embed,
 * camera control (zoom, center, animated moves, fitting a span inside padding), two navigation
 * listeners, tile source refresh, markers and routes handled through handles, and activity
 * lifecycle forwarding. Callers run init first, because the Mapbox implementation uses its map
 * view in almost every other method and that view does not exist before init. Markers and routes
 * are created by the component, and their handles must go back to the same component for updates
 * and removal.
 */
package com.garnovan.taxi.android.lib.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

public interface IMapComponent {

    public int MAP_MODE_USABLE = 0;

    public void init(Bundle savedInstanceState);


    public View getView();


    public void resetVisibleBorders();

    public boolean isMapReady();

    public void zoomIn();

    public void zoomOut();

    public void setZoomLevel(float zoomLevel);

    public float getZoomLevel();

    public MapLatLng getMapCenter();

    public void moveTo(MapLatLng position);

    public void animateTo(MapLatLng position);

    public void animateTo(MapLatLng position, float zoom);

    public void animateTo(MapLatLng position, float zoomLevel, int centerChangedSourceFlag);

    /**
     * The Mapbox implementation sorts the two corners by latitude and longitude, so any two
     * opposite corners work in either order; padding and screen size are counted in pixels.
     */
    public void zoomToSpan(MapLatLng handleAsTopLeftCorner, MapLatLng handleAsBottomRightCorner, int mapPaddingLeft, int mapPaddingTop, int mapPaddingRight, int mapPaddingBottom, int screenWidth, int screenHeight);

    public void setMapNavigationListener(MapNavigationListener listener);

    public void setSecondaryMapNavigationListener(MapNavigationListener listener);


    void updateTileSource();

    public MapRoute createRoute(MapRouteOptions options);

    public void removeRoute(MapRoute route);

    public MapMarker createMarker(MapLatLng position, int iconResUsable);

    public MapMarker createMarker(MapLatLng position, Bitmap iconBitmapUsable);

    public void updateMarkerIcon(MapMarker marker, int iconResUsable);

    public void updateMarkerIcon(MapMarker marker, Bitmap iconBitmapUsable);

    public void updateMarkerPosition(MapMarker marker, MapLatLng position);

    public void updateMarkerVisibility(MapMarker marker, boolean visible);

    public void removeMarker(MapMarker marker);

    public void onActivityResume();

    public void onActivityPause();

    public void onActivityDestroy();

    public void onActivityLowMemory();

    public void onActivitySaveInstanceState(Bundle outState);
}
