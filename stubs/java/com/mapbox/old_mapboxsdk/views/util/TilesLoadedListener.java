// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: told when tile downloads start and when none is left running.
package com.mapbox.old_mapboxsdk.views.util;

public interface TilesLoadedListener {
    void onTilesLoadStarted();

    void onTilesLoaded();
}
