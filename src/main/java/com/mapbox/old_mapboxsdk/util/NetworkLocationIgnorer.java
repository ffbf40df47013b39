package com.mapbox.old_mapboxsdk.util;

import android.location.LocationManager;

public class NetworkLocationIgnorer {
    
    // -------------------------------------------------------------------------------------------

    // this hint will ignore locations from network providers for
    // twenty seconds after the last gps location is received
    private long mLastGps = 0;

    // -------------------------------------------------------------------------------------------

    public boolean shouldIgnore (String provider, long time) {
        // A GPS fix is never ignored, and it restarts the 20 second window.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            mLastGps = time;

        } else { // any non-gps provider
            // Times are in milliseconds. With the last GPS fix at 100000, a network fix at 115000
            // is ignored and one at 120000 is accepted.
            if (time < mLastGps + 20 * 1000) return true;
        }
        
        return false;
        
    }   // shouldIgnore()

    // -------------------------------------------------------------------------------------------
    
}   // NetworkLocationIgnorer
