// Stand-in for the Android-BitmapCache library (not served here): a memory-only LRU cache of drawables, sized by bitmap bytes (no disk cache).
package uk.co.senab.bitmapcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.InputStream;

public class BitmapLruCache {

    public interface InputStreamProvider {
        InputStream getInputStream();
    }

    public enum RecyclePolicy {
        DISABLED, PRE_HONEYCOMB_ONLY, ALWAYS
    }

    private final Resources mResources;
    private final LruCache<String, CacheableBitmapDrawable> mMemoryCache;

    public BitmapLruCache(Context context, int maxMemoryBytes) {
        mResources = context.getResources();
        mMemoryCache = new LruCache<String, CacheableBitmapDrawable>(maxMemoryBytes) {
            @Override
            protected int sizeOf(String key, CacheableBitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    public CacheableBitmapDrawable put(String url, Bitmap bitmap, CacheableBitmapDrawable.XSource source) {
        return putInMemoryCache(url, bitmap, true, source);
    }

    /**
     * The original bytes would go to the disk cache, which this stand-in does not have.
     */
    public CacheableBitmapDrawable put(String url, Bitmap bitmap, byte[] originalBytes, CacheableBitmapDrawable.XSource source) {
        return putInMemoryCache(url, bitmap, true, source);
    }

    /**
     * Without replace, an entry already cached under url is kept and returned.
     */
    public synchronized CacheableBitmapDrawable putInMemoryCache(String url, Bitmap bitmap, boolean replace, CacheableBitmapDrawable.XSource source) {
        CacheableBitmapDrawable cached = mMemoryCache.get(url);
        if (cached != null && !replace) return cached;
        CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(url, mResources, bitmap, source);
        mMemoryCache.put(url, drawable);
        return drawable;
    }
}
