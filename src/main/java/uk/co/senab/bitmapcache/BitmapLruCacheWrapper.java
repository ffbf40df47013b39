/*
 * Forwards every IBitmapLruCache call, with the same arguments, to one wrapped cache supplied at
 * construction and returns that cache's result unchanged, adding no behaviour of its own. Because
 * the class is public and not final, a subclass can override chosen methods and keep plain
 * forwarding for the rest. The only state is the delegate reference, so any rules on call order or
 * threading are those of the wrapped cache.
 */
package uk.co.senab.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapLruCacheWrapper implements IBitmapLruCache {
	/**
	 * The delegate that every method calls; it is assigned once in the constructor and never
	 * reassigned, though it is not declared final.
	 */
	private IBitmapLruCache cache;
	
	/**
	 * There is no null check here, so a null argument only shows up as a NullPointerException on
	 * the first forwarded call.
	 */
	public BitmapLruCacheWrapper(IBitmapLruCache cache){
		this.cache=cache;	
	}
	
	@Override
	public boolean isDiskCacheEnabled(){
		return cache.isDiskCacheEnabled();
	}
	
	@Override
	public boolean isMemoryCacheEnabled(){
		return cache.isMemoryCacheEnabled();
	}
	
	/**
	 * The replace flag and source are passed through untouched, so the wrapped cache alone decides
	 * whether an existing entry for the url is overwritten.
	 */
	@Override
	public CacheableBitmapDrawable putInMemoryCache(String url, Bitmap bitmap,
			boolean replace, CacheableBitmapDrawable.XSource source) {
		return cache.putInMemoryCache(url, bitmap, replace, source);
	}

	@Override
	public CacheableBitmapDrawable put(String url, InputStream is,
			CacheableBitmapDrawable.XSource source) {
		return cache.put(url, is, source);
	}

	@Override
	public CacheableBitmapDrawable put(String url, Bitmap bitmap, CacheableBitmapDrawable.XSource source) {
		return cache.put(url,bitmap, source);
	}

	@Override
	public CacheableBitmapDrawable put(String url, Bitmap bitmap,
			byte[] originalBytes, CacheableBitmapDrawable.XSource source) {
		return cache.put(url, bitmap, originalBytes, source);
	}

	@Override
	public CacheableBitmapDrawable put(String url, InputStream is,
			BitmapFactory.Options options, CacheableBitmapDrawable.XSource source) {
		return cache.put(url, is, options, source);
	}

	@Override
	public void removeFromMemoryCache(String url) {
		cache.removeFromMemoryCache(url);
	}

	@Override
	public void removeFromDiskCache(String url) {
		cache.removeFromDiskCache(url);
	}

	@Override
	public void remove(String url) {
		cache.remove(url);
	}

	@Override
	public void purgeMemoryCache() {
		cache.purgeMemoryCache();
	}

	@Override
	public void purgeDiskCache() {
		cache.purgeDiskCache();
	}

	@Override
	public boolean containsInMemoryCache(String url) {
		return cache.containsInMemoryCache(url);
	}

	@Override
	public boolean containsInDiskCache(String url) {
		return cache.containsInDiskCache(url);
	}

	@Override
	public boolean contains(String url) {
		return cache.contains(url);
	}

	@Override
	public CacheableBitmapDrawable getFromMemoryCache(String url) {
		return cache.getFromMemoryCache(url);
	}

	@Override
	public CacheableBitmapDrawable getFromDiskCache(String url,
			BitmapFactory.Options decodeOpts) {
		return cache.getFromDiskCache(url, decodeOpts);
	}

	@Override
	public CacheableBitmapDrawable get(String url) {
		return cache.get(url);
	}

	/**
	 * The requested width and height go straight to the wrapped cache, and no size check or
	 * matching is done here.
	 */
	@Override
	public Bitmap getBitmapFromRemoved(int width, int height) {
		return cache.getBitmapFromRemoved(width, height);
	}

	@Override
	public Bitmap decodeBitmap(BitmapLruCache.InputStreamProvider inputStreamProvider,
			BitmapFactory.Options decodeOpts) {
		return cache.decodeBitmap(inputStreamProvider, decodeOpts);
	}

	/**
	 * The same AtomicInteger object is handed on, so any value the wrapped cache stores in it is
	 * visible to the caller after this returns.
	 */
	@Override
	public Bitmap decodeBitmap(BitmapLruCache.InputStreamProvider inputStreamProvider,
			BitmapFactory.Options decodeOpts, AtomicInteger markSupportedLazy) {
		return cache.decodeBitmap(inputStreamProvider, decodeOpts, markSupportedLazy);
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
