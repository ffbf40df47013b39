// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: the address of one tile (zoom z, column x, row y).
package com.mapbox.old_mapboxsdk.tileprovider;

public class MapTile {
    private final int z;
    private final int x;
    private final int y;

    public MapTile(int z, int x, int y) {
        this.z = z;
        this.x = x;
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return z + "/" + x + "/" + y;
    }
}
