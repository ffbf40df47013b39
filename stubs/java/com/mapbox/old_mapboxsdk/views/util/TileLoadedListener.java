// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: told of each loaded tile; may hand back another drawable.
package com.mapbox.old_mapboxsdk.views.util;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public interface TileLoadedListener {
    CacheableBitmapDrawable onTileLoaded(CacheableBitmapDrawable pDrawable);
}
