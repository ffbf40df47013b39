/*
 * Downloads map tiles over HTTP or HTTPS by filling a URL template with the tile's zoom, x and y,
 * then builds a cached drawable from the result. getDrawableFromTile drives the flow: network
 * check, URL list from getTileURLs (overridable), one getBitmapFromURL fetch per URL, compositing
 * when there are several, a cache store, and finally the listeners. An atomic counter of in-flight
 * fetches, shared by every caller of this layer, decides when the "tiles loaded" callback fires.
 * Fetch failures go to an error channel and yield null rather than throwing.
 */
package com.mapbox.old_mapboxsdk.tileprovider.tilesource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.mapbox.old_mapboxsdk.tileprovider.MapTile;
import com.mapbox.old_mapboxsdk.tileprovider.MapTileCache;
import com.mapbox.old_mapboxsdk.tileprovider.modules.MapTileDownloader;
import com.mapbox.old_mapboxsdk.util.NetworkUtils;
import com.mapbox.old_mapboxsdk.util.NetworkUtilsBitmapPack;
import com.mapbox.old_mapboxsdk.views.util.TileLoadedListener;
import com.mapbox.old_mapboxsdk.views.util.TilesLoadedListener;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.ErrorChannels;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.util.concurrent.atomic.AtomicInteger;

import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

/**
 * Represents a source of remote tiles, e.g. an internet URL source for tiles. This general
 * base implementation makes the following assumptions:
 * <ul>
 *   <li>Images are sourced over HTTP/HTTPS.</li>
 *   <li>Image URL's contain a zoom, x, and y coordinate. Subclasses can override this
 *   behavior by specifying tile URL's a different way.</li>
 * </ul>
 */
public class WebSourceTileLayer extends TileLayer {

    /**
     * Returned by getTileSizePixels; it stays 0 until setTileViewSizePixels is called.
     */
    private int viewTileSize;

    /**
     * Paint for compositing bitmaps.
     */
    private static final Paint compositePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private static final String TAG = "WebSourceTileLayer";

    protected boolean mEnableSSL = false;

    /**
     * Counts fetches currently inside getBitmapFromURL across all threads using this layer.
     */
    private AtomicInteger activeThreads = new AtomicInteger(0);

    /**
     * True only when no fetch is in progress at the moment of the check, so a caller finishing
     * while others still download does not report completion.
     */
    private boolean checkThreadControl() {
        return activeThreads.get() == 0;
    }

    /**
     * Allow subclasses to interpret the url as they wish.
     * @param url The new url for this TileLayer
     * @return This TileLayer
     */
    @Override
    public TileLayer setURL(String url) {
        // Switch the URL scheme to match the SSL setting
        if (url.contains(String.format("http%s://", mEnableSSL ? "" : "s")))
            super.setURL(url.replace(
                    String.format("http%s://", mEnableSSL ? "" : "s"),
                    String.format("http%s://", mEnableSSL ? "s" : "")
            ));
        else
            super.setURL(url);
        return this;
    }

    protected void initialize(final String aName, final String aURL, boolean enableSSL) {
        mEnableSSL = enableSSL;
        setURL(aURL);
    }

    public WebSourceTileLayer(final String aName, final String aURL) {
        this(aName, aURL, false);
    }

    public WebSourceTileLayer(final String aName, final String aURL, boolean enableSSL) {
        super(aName, aURL);
        initialize(aName, aURL, enableSSL);
    }

    /**
     * Returns a one-element array, or null for an empty URL; overriding this to return several
     * URLs makes getDrawableFromTile layer their images into one tile.
     */
    public String[] getTileURLs(final MapTile tile, final boolean retina) {
        String url = getTileURL(tile, retina);
        if (!TextUtils.isEmpty(url))
            return new String[] {url};
        else
            return null;
    }

    public String getTileURL(final MapTile tile, final boolean retina) {
        return parseUrlForTile(mUrl, tile, retina);
    }

    protected String parseUrlForTile(final String baseURL, final MapTile aTile, boolean hasHighDensityScreen) {
        String url;
        url = baseURL.replace("{z}", String.valueOf(aTile.getZ()));
        url = url.replace("{x}", String.valueOf(aTile.getX()));
        url = url.replace("{y}", String.valueOf(aTile.getY()));

        // Pass "@2x" to URL if tile is to be hi-res
        url = url.replace("{2x}", hasHighDensityScreen ? "@2x" : "");

        return url;
    }

    /**
     * Composite two bitmaps together with 'top' on top of 'bottom'.
     */
    private Bitmap compositeBitmaps(Bitmap top, Bitmap bottom) {
        // Draws directly into bottom, so bottom is changed in place and must be a mutable bitmap.
        Canvas canvas = new Canvas(bottom);
        canvas.drawBitmap(top, 0, 0, compositePaint);

        return bottom;
    }

    @Override
    public CacheableBitmapDrawable getDrawableFromTile(MapTileDownloader downloader, final MapTile aTile, final boolean hasHighDensityScreen) {
        CacheableBitmapDrawable result = null;
        String[] urls;

        // Returns before any listener is notified, so no start/finish callbacks happen offline.
        if (!downloader.isNetworkAvailable()) {
            Log.d(TAG, "Skipping tile " + aTile.toString() + " due to NetworkAvailabilityCheck.");
            return null;
        }

        // Create a composite of all bitmaps that we retrieve
        Bitmap compositeBitmap = null;
        NetworkUtilsBitmapPack bitmapPack = null;

        TilesLoadedListener tl = downloader.getTilesLoadedListener();
        urls = this.getTileURLs(aTile, hasHighDensityScreen);

        if (urls != null) {
            MapTileCache cache = downloader.getCache();

            if (tl != null) {
                tl.onTilesLoadStarted();
            }

            for (String url : urls) {
                // With more than one URL each piece is also put in the memory cache on its own.
                bitmapPack = getBitmapFromURL(aTile, url, cache, urls.length > 1);
                if (bitmapPack != null) {
                    // The first successful bitmap is the base; each later one is drawn over it, so
                    // later URLs end up on top.
                    if (compositeBitmap == null) {
                        compositeBitmap = bitmapPack.bitmap;
                    } else {
                        compositeBitmap = compositeBitmaps(bitmapPack.bitmap, compositeBitmap);
                    }
                }
            }

            if (compositeBitmap != null) {
                // A single URL keeps its original downloaded bytes and is marked as a network
                // source; a composite has no single original payload, so only the bitmap is
                // stored, marked as other.
                result = (bitmapPack != null && urls.length == 1) ? cache.putTileBitmapData(aTile, compositeBitmap, bitmapPack.originalImageData, CacheableBitmapDrawable.XSource.XSOURCE_NET) : cache.putTileBitmap(aTile, compositeBitmap, CacheableBitmapDrawable.XSource.XSOURCE_OTHER);
            }
            // onTilesLoadStarted fires on every call, but onTilesLoaded only when no other fetch
            // is still running.
            if (checkThreadControl() && tl != null) {
                tl.onTilesLoaded();
            }

        }

        if (result != null) {
            TileLoadedListener t = downloader.getTileLoadedListener();
            // The listener may substitute a different drawable, which is what gets returned.
            if (t != null)
                result = t.onTileLoaded(result);
        }

        return result;
    }

    private NetworkUtilsBitmapPack getBitmapFromURL(final MapTile aTile, final String url, MapTileCache cache, boolean storeInMemoryCache) {
        Log.d(getClass().getCanonicalName(), "getBitmapFormURL() called with url = '" + url + "'");
        // The counter goes up before the empty-URL check, so that early return has to decrement it
        // itself.
        activeThreads.incrementAndGet();
        if (TextUtils.isEmpty(url)) {
            activeThreads.decrementAndGet();
            return null;
        }
        try {
            // Note: If any errors occur, we simply allow the bitmap and tile to be null

            NetworkUtilsBitmapPack bitmapPack = NetworkUtils.getRawDataForTile(url);
            if (storeInMemoryCache && bitmapPack.bitmap != null) {
                cache.putTileInMemoryCache(aTile, bitmapPack.bitmap, false, CacheableBitmapDrawable.XSource.XSOURCE_OTHER);
            }
            // Reports success to the error channel so a previously reported failure can be logged
            // as restored.
            logWarningSolved();
            return bitmapPack;

        }
        catch(AppServiceRequestFailed e) {
            // Request failures are logged with the shortened exception class and the response
            // code; every exception is swallowed and the method returns null.
            logWarning(UC.shortenExClassName(e)+" ("+e.getResponseCode()+")", e);
        }
        catch (final Throwable e) {
            logWarning(""+UC.shortenExString(e), e);
        }
        finally {
            // Runs on every path through the try, keeping the counter balanced.
            activeThreads.decrementAndGet();
        }
        return null;
    }

    private void logWarning(String s, Throwable e) {
        // A warning is written only when the channel call returns a non-null value.
        String ch = ErrorChannels.onOperationErrorForChannel("WebSourceTileLayer", s);
        if(ch!=null) L.warn("[WebSourceTileLayer] "+s+" "+ch+" - x: "+e);
    }

    private void logWarningSolved() {
        String ch = ErrorChannels.onOperationDoneForChannel("WebSourceTileLayer");
        if(ch!=null) L.warn("[WebSourceTileLayer] - restored");
    }

    public void setTileViewSizePixels(int sizePixels) {
        viewTileSize = sizePixels;
    }

    @Override
    public int getTileSizePixels() {
        return viewTileSize;
    }
}
