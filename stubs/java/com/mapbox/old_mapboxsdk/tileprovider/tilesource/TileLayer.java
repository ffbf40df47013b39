// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: a tile source with url, name, zoom range, bounds (the whole Web Mercator world) and centre.
package com.mapbox.old_mapboxsdk.tileprovider.tilesource;

import com.mapbox.old_mapboxsdk.geometry.BoundingBox;
import com.mapbox.old_mapboxsdk.geometry.LatLng;
import com.mapbox.old_mapboxsdk.tileprovider.MapTile;
import com.mapbox.old_mapboxsdk.tileprovider.modules.MapTileDownloader;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public abstract class TileLayer implements ITileLayer {
    protected String mUrl;
    protected String mName;
    protected float mMinimumZoomLevel = 0;
    protected float mMaximumZoomLevel = 22;
    /**
     * Bounds and centre are fixed here to the whole Web Mercator world and to (0, 0), and no
     * setter changes them; the SDK's TileJSON-based layers take both from the tile metadata.
     */
    private final BoundingBox mBoundingBox = new BoundingBox(85.05112878, 180, -85.05112878, -180);
    private final LatLng mCenter = new LatLng(0, 0);

    public TileLayer(String pId, String aUrl) {
        mName = pId;
        mUrl = aUrl;
    }

    public TileLayer setURL(String aUrl) {
        mUrl = aUrl;
        return this;
    }

    public TileLayer setName(String aName) {
        mName = aName;
        return this;
    }

    public TileLayer setMinimumZoomLevel(float aMinimumZoomLevel) {
        mMinimumZoomLevel = aMinimumZoomLevel;
        return this;
    }

    public TileLayer setMaximumZoomLevel(float aMaximumZoomLevel) {
        mMaximumZoomLevel = aMaximumZoomLevel;
        return this;
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    @Override
    public LatLng getCenterCoordinate() {
        return mCenter;
    }

    @Override
    public float getMinimumZoomLevel() {
        return mMinimumZoomLevel;
    }

    @Override
    public float getMaximumZoomLevel() {
        return mMaximumZoomLevel;
    }

    public abstract CacheableBitmapDrawable getDrawableFromTile(MapTileDownloader downloader, MapTile aTile, boolean hasHighDensityScreen);
}
