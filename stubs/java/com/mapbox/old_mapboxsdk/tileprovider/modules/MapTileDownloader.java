// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: what a tile layer needs while fetching: the cache, the listeners and a network check.
package com.mapbox.old_mapboxsdk.tileprovider.modules;

import android.content.Context;

import com.mapbox.old_mapboxsdk.tileprovider.MapTileCache;
import com.mapbox.old_mapboxsdk.util.NetworkUtils;
import com.mapbox.old_mapboxsdk.views.util.TileLoadedListener;
import com.mapbox.old_mapboxsdk.views.util.TilesLoadedListener;

public class MapTileDownloader {
    private final Context context;
    private final MapTileCache cache;
    private final TileLoadedListener tileLoadedListener;
    private final TilesLoadedListener tilesLoadedListener;

    public MapTileDownloader(Context context, MapTileCache cache, TileLoadedListener tileLoadedListener, TilesLoadedListener tilesLoadedListener) {
        this.context = context;
        this.cache = cache;
        this.tileLoadedListener = tileLoadedListener;
        this.tilesLoadedListener = tilesLoadedListener;
    }

    public MapTileCache getCache() {
        return cache;
    }

    public TileLoadedListener getTileLoadedListener() {
        return tileLoadedListener;
    }

    public TilesLoadedListener getTilesLoadedListener() {
        return tilesLoadedListener;
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
