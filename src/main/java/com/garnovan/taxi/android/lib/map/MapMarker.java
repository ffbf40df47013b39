package com.garnovan.taxi.android.lib.map;

/**
 * Handle of a marker created by IMapComponent. A new marker is on the map, so it starts visible.
 */
public class MapMarker {

    public boolean isVisible = true;
}
