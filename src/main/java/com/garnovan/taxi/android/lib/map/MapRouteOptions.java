package com.garnovan.taxi.android.lib.map;

import java.util.ArrayList;

/**
 * Polyline points, line width (before density scaling) and ARGB color of a route.
 */
public class MapRouteOptions {

    public final ArrayList<MapLatLng> points;
    public final int width;
    public final int color;

    public MapRouteOptions(ArrayList<MapLatLng> points, int width, int color) {
        this.points = points;
        this.width = width;
        this.color = color;
    }
}
