/*
 * Sends each IBitmapMemoryLruCache call straight to a memory cache given at construction and
 * returns its results as they are. Being package-private, it can only be subclassed within this
 * package to override single methods.
 */
package uk.co.senab.bitmapcache;

import android.graphics.Bitmap;

class BitmapMemoryLruCacheWrapper implements IBitmapMemoryLruCache {
	/**
	 * The only state; every method reads it, and nothing changes it after construction.
	 */
	private IBitmapMemoryLruCache cache;
	
	public BitmapMemoryLruCacheWrapper(IBitmapMemoryLruCache cache){
		this.cache=cache;
	}

	@Override
	public BitmapLruCache.RecyclePolicy getRecyclePolicy() {
		return cache.getRecyclePolicy();
	}

	@Override
	public CacheableBitmapDrawable put(String url,
			CacheableBitmapDrawable wrapper) {
		return cache.put(url, wrapper);
	}

	@Override
	public CacheableBitmapDrawable put(CacheableBitmapDrawable wrapper) {
		return cache.put(wrapper);
	}

	@Override
	public CacheableBitmapDrawable get(String url) {
		return cache.get(url);
	}

	/**
	 * The result is the wrapped cache's own, so callers see exactly what it reports for a url it
	 * does not hold.
	 */
	@Override
	public CacheableBitmapDrawable remove(String url) {
		return cache.remove(url);
	}

	@Override
	public Bitmap getBitmapFromRemoved(int width, int height) {
		return cache.getBitmapFromRemoved(width, height);
	}

	@Override
	public void evictAll() {
		cache.evictAll();
	}

	@Override
	public void trimMemory() {
		cache.trimMemory();
	}

	@Override
	public void dumpMemoryCacheStats() {
		cache.dumpMemoryCacheStats();
	}

	@Override
	public void dumpMemoryCache() {
		cache.dumpMemoryCache();
	}

	@Override
	public void dumpEnvInfo() {
		cache.dumpEnvInfo();
	}
}
