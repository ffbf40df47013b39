// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: keeps tile images in a memory LRU cache keyed by "z/x/y".
package com.mapbox.old_mapboxsdk.tileprovider;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class MapTileCache {
    private final BitmapLruCache cache;

    public MapTileCache(Context context, int maximumCacheSizeBytes) {
        cache = new BitmapLruCache(context, maximumCacheSizeBytes);
    }

    public CacheableBitmapDrawable putTileBitmap(MapTile tile, Bitmap bitmap, CacheableBitmapDrawable.XSource source) {
        return cache.put(tile.toString(), bitmap, source);
    }

    public CacheableBitmapDrawable putTileBitmapData(MapTile tile, Bitmap bitmap, byte[] originalBytes, CacheableBitmapDrawable.XSource source) {
        return cache.put(tile.toString(), bitmap, originalBytes, source);
    }

    public void putTileInMemoryCache(MapTile tile, Bitmap bitmap, boolean replace, CacheableBitmapDrawable.XSource source) {
        cache.putInMemoryCache(tile.toString(), bitmap, replace, source);
    }
}
