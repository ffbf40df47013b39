// Stand-in for the Android-BitmapCache library (not served here): the memory part of a bitmap cache.
package uk.co.senab.bitmapcache;

import android.graphics.Bitmap;

public interface IBitmapMemoryLruCache {
    BitmapLruCache.RecyclePolicy getRecyclePolicy();

    CacheableBitmapDrawable put(String url, CacheableBitmapDrawable wrapper);

    CacheableBitmapDrawable put(CacheableBitmapDrawable wrapper);

    CacheableBitmapDrawable get(String url);

    CacheableBitmapDrawable remove(String url);

    Bitmap getBitmapFromRemoved(int width, int height);

    void evictAll();

    void trimMemory();

    void dumpMemoryCacheStats();

    void dumpMemoryCache();

    void dumpEnvInfo();
}
