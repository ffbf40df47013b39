/*
 * Nine layout positions on a three by three grid, numbered row by row from top left as 1 to bottom
 * right as 9.
 */
package com.mapbox.old_mapboxsdk.views.util.constants;

public interface MapViewLayouts {
    int TOP_LEFT = 1;
    int TOP_CENTER = 2;
    int TOP_RIGHT = 3;
    int CENTER_LEFT = 4;
    int CENTER = 5;
    int CENTER_RIGHT = 6;
    int BOTTOM_LEFT = 7;
    int BOTTOM_CENTER = 8;
    int BOTTOM_RIGHT = 9;
}
