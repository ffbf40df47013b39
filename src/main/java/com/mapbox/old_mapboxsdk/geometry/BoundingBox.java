/*
 * Immutable box in degrees. The constructor stores north, east, south and west as given and
 * enforces no relation between them.
 */
package com.mapbox.old_mapboxsdk.geometry;

/**
 * Immutable box in degrees, given as north, east, south, west.
 */
public class BoundingBox {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    /**
     * Arguments go in the order north, east, south, west, not as south-west/north-east corner
     * pairs.
     */
    public BoundingBox(double north, double east, double south, double west) {
        this.latNorth = north;
        this.lonEast = east;
        this.latSouth = south;
        this.lonWest = west;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonWest() {
        return lonWest;
    }
}
