/*
 * Holds a fixed URL and public int counters that start at zero and are changed directly by callers
 * in this package.
 */
package com.mapbox.old_mapboxsdk.util;

class SingleTileStats {
    public final String originalUrl;

    public int counterStarted;
    public int counterCompletedOk;
    public int counterCompletedTotalPngSize;
    public int counterCompletedError;

    public SingleTileStats(String originalUrl) {
        this.originalUrl = originalUrl;
    }

}   // SingleTileStats
