/*
 * Overlay constants; NOT_SET uses Integer.MIN_VALUE to mark an unassigned integer.
 */
package com.mapbox.old_mapboxsdk.views.util.constants;

public interface OverlayConstants {

    int NOT_SET = Integer.MIN_VALUE;
    int DEFAULT_ZOOMLEVEL_MINIMAP_DIFFERENCE = 3;

    boolean DEBUGMODE = false;

}
