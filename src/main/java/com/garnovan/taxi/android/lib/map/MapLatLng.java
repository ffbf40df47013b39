/*
 * Map-library-neutral coordinate value with value equality, usable as a hash key.
 */
package com.garnovan.taxi.android.lib.map;

/**
 * A map point in degrees, independent of the map library. Equal when both coordinates are equal.
 */
public class MapLatLng {

    public final double latitude;
    public final double longitude;

    public MapLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapLatLng)) {
            return false;
        }
        MapLatLng other = (MapLatLng) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which == does
        // not.
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same raw bits that Double.compare equality depends on, so equal points hash
        // equally. The xor folds the high 32 bits into the int.
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "MapLatLng [" + latitude + ", " + longitude + "]";
    }
}
