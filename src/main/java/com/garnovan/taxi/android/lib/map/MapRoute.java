package com.garnovan.taxi.android.lib.map;

/**
 * Handle of a route created by IMapComponent.createRoute, passed back to removeRoute.
 */
public class MapRoute {
}
