// Stand-in for the Android-BitmapCache library (not served here): a bitmap cache with a memory and a disk part.
package uk.co.senab.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public interface IBitmapLruCache {
    boolean isDiskCacheEnabled();

    boolean isMemoryCacheEnabled();

    CacheableBitmapDrawable putInMemoryCache(String url, Bitmap bitmap, boolean replace, CacheableBitmapDrawable.XSource source);

    CacheableBitmapDrawable put(String url, InputStream is, CacheableBitmapDrawable.XSource source);

    CacheableBitmapDrawable put(String url, Bitmap bitmap, CacheableBitmapDrawable.XSource source);

    CacheableBitmapDrawable put(String url, Bitmap bitmap, byte[] originalBytes, CacheableBitmapDrawable.XSource source);

    CacheableBitmapDrawable put(String url, InputStream is, BitmapFactory.Options options, CacheableBitmapDrawable.XSource source);

    void removeFromMemoryCache(String url);

    void removeFromDiskCache(String url);

    void remove(String url);

    void purgeMemoryCache();

    void purgeDiskCache();

    boolean containsInMemoryCache(String url);

    boolean containsInDiskCache(String url);

    boolean contains(String url);

    CacheableBitmapDrawable getFromMemoryCache(String url);

    CacheableBitmapDrawable getFromDiskCache(String url, BitmapFactory.Options decodeOpts);

    CacheableBitmapDrawable get(String url);

    Bitmap getBitmapFromRemoved(int width, int height);

    Bitmap decodeBitmap(BitmapLruCache.InputStreamProvider inputStreamProvider, BitmapFactory.Options decodeOpts);

    Bitmap decodeBitmap(BitmapLruCache.InputStreamProvider inputStreamProvider, BitmapFactory.Options decodeOpts, AtomicInteger markSupportedLazy);

    void dumpMemoryCacheStats();

    void dumpMemoryCache();

    void dumpEnvInfo();
}
