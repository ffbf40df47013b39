package com.garnovan.taxi.android.customer.ux1.utils.cache_picasso;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.jakewharton.disklrucache.DiskLruCache;
import com.garnovan.core.lib.utils.L;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Updated UrlConnectionDownloader which uses the {@link com.jakewharton.disklrucache.DiskLruCache}
 */
public class DiskLruCacheUrlConnectionDownloader implements Downloader {
    /** the default name for the disk image cache */
    private static final String DEFAULT_DISK_CACHE_DIR_NAME = "image_cache";
    /** the default disk cache maximum size */
    private static final int DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;
    /** the disk cache uses one value per cache entry */
    private static final int DISK_CACHE_INDEX = 0;
    /** whether to use the external cache dir or the app internal cache dir */
    private static final boolean useExternalCacheDir = false;

    /** */
    private final Context context;
    /** the disk cache object */
    private DiskLruCache theDiskCache;
    /** the lock object guarding the disk cache initialization */
    private final Object mDiskCacheLock = new Object();
    /** indicates that the disk cache is starting */
    private boolean mDiskCacheStarting = true;


    /**
     * Constructor
     *
     * @param context the context object
     */
    public DiskLruCacheUrlConnectionDownloader(Context context) {
        // The application context is kept so the downloader never holds a shorter-lived context
        // such as an activity.
        this.context = context.getApplicationContext();
    }


    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        String sourceUrl = uri.toString();

        // Offline-only requests never touch the network; a cache miss returns null.
        if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
            final Pair<InputStream, Integer> result = loadFromDiskCache(sourceUrl);
            return (result != null) ?
                    new Response(result.first, true, result.second) : null;
        }

        // A cache hit is reported as loaded from cache, with the cached entry's length.
        if(NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
            final Pair<InputStream, Integer> result = loadFromDiskCache(sourceUrl);
            if(result != null) {
                return new Response(result.first, true, result.second);
            }
        }

        // The whole body is buffered in memory, so the same bytes can feed both the cache write
        // and the response.
        final byte[] data = downloadData(sourceUrl, networkPolicy);
        // Cache write failures are logged inside writeToDiskCache and never fail the load.
        if(NetworkPolicy.shouldWriteToDiskCache(networkPolicy))
            writeToDiskCache(sourceUrl, data);
        final ByteArrayInputStream bis =  new ByteArrayInputStream(data);
        return new Response(bis, false, data.length);
    }


    /**
     * Simple implementation which downloads data.
     * @throws Downloader.ResponseException for HTTP response with status code >= 300.
     *
     * @param sourceUrl the source resource URL
     * @param networkPolicy the network policy to be used
     *
     * @return the downloaded data as a byte[]
     * @throws IOException
     */
    protected byte[] downloadData(String sourceUrl, int networkPolicy) throws IOException {
        // setUseCaches(true) lets the platform HTTP response cache be used as well, alongside the
        // disk cache.
        HttpURLConnection conn = (HttpURLConnection) new URL(sourceUrl).openConnection();
        conn.setUseCaches(true);
        int responseCode = conn.getResponseCode();
        // Every status of 300 or above is treated as a failure, including redirects that were not
        // followed.
        if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            conn.disconnect();
            throw new ResponseException(responseCode + " " + conn.getResponseMessage(),
                    networkPolicy, responseCode);
        }
        final InputStream is = conn.getInputStream();
        try {
            return toByteArray(is);
        } finally {
            try {
                is.close();
            } finally {
                conn.disconnect();
            }
        }
    }


    /**
     * Writes the data to the disk cache.
     *
     * @param sourceUrl  the source resource URL
     * @param data the data to write
     * @throws IOException
     */
    private void writeToDiskCache(String sourceUrl, byte[] data) throws IOException {
        OutputStream out = null;
        try {
            final DiskLruCache diskCache = getDiskCache();

            if (diskCache == null) return;

            // edit() returns null while another edit of the same key is open; the write is then
            // skipped.
            final DiskLruCache.Editor editor = diskCache.edit(hashKeyForDisk(sourceUrl));

            if (editor == null) return;

            out = editor.newOutputStream(DISK_CACHE_INDEX);
            out.write(data);
            // Closed before commit so that every byte has reached the entry file. The close in
            // finally only matters when a step fails before this point.
            out.close();
            editor.commit();
        }
        catch (Throwable t) { logDiskCacheError("x in writeToDiskCache", t); }
        finally {
            try {
                if(out!=null)
                    out.close();
            } catch(Throwable e) { }
        }
    }


    /**
     * If the data is in the disk cache, load and return is as an InputStream.
     *
     * @param sourceUrl  the source resource URL
     * @return the InputStream with the cached data and its length, or null if not found in the
     *          disk cache.
     * @throws java.io.IOException
     */
    private Pair<InputStream, Integer> loadFromDiskCache(String sourceUrl) throws IOException {
        try {
            final DiskLruCache diskCache = getDiskCache();

            if (diskCache == null) return null;

            final DiskLruCache.Snapshot cacheEntry = diskCache.get(hashKeyForDisk(sourceUrl));

            if (cacheEntry == null) return null;

            final InputStream dataStream = cacheEntry.getInputStream(DISK_CACHE_INDEX);
            // available() on the entry stream is taken as the entry's length.
            final int dataSize = dataStream.available();
            return new Pair<InputStream, Integer>(dataStream, dataSize);
        }
        catch (Throwable t) { logDiskCacheError("x in loadFromDiskCache", t); }
        return null;
    }


    /**
     * Get a reference to the disk cache
     * @return a reference to the disk cache or null if not existing
     */
    protected DiskLruCache getDiskCache() {
        // Open the disk cache if needed, then wait until it is ready.
        initDiskCache();

        synchronized (mDiskCacheLock) {
            // mDiskCacheStarting is only ever set to false. Once initDiskCache has completed, this
            // wait never blocks again.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {}
            }
            return theDiskCache;
        }
    }


    /**
     * Opens the disk cache if it is not open yet.
     */
    protected void initDiskCache() {
        final File diskCacheDir = getDiskCacheDir(context, DEFAULT_DISK_CACHE_DIR_NAME);
        synchronized (mDiskCacheLock) {
            // A cache that was closed is opened again on the next access.
            if (theDiskCache != null && theDiskCache.isClosed() == false) {
                return;
            }
            theDiskCache = null;
            try {
                // Create a directory if it does not exist.
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                }
                // App version 1, one value per entry (index DISK_CACHE_INDEX = 0), at most 10 *
                // 1024 * 1024 = 10485760 bytes.
                theDiskCache = DiskLruCache.open(diskCacheDir, 1, 1, DEFAULT_DISK_CACHE_SIZE);
            } catch (IOException e) {
                logDiskCacheError("error in initDiskCache", e);
            } finally {
                // Runs even when open fails, so waiters always wake. theDiskCache is then null and
                // callers skip the cache.
                mDiskCacheStarting = false;
                mDiskCacheLock.notifyAll();
            }
        }
    }


    /**
     * Get the appropriate directory for the disk cache.
     *
     * @param context the context to use
     * @param uniqueName a unique name for the sub-directory
     * @return the new created {@link File}
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        final File cacheDir;
        cacheDir = context.getCacheDir();

        return new File(cacheDir, uniqueName);
    }


    /**
     * Get the usable space (in bytes) of the disk cache.
     *
     * @param path The cache directory.
     * @return The usable space in bytes.
     */
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }


    /**
     * Compute a hash code for the file name used for the disk images cache.
     *
     * @param key the URL string to hash
     * @return a hashed image file name based on the corresponding url.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // MD5 gives 16 bytes, which become 32 lowercase hex characters, valid as a
            // DiskLruCache key and as a file name.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the key for non-ASCII URLs depends
            // on it.
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Fallback key: String.hashCode can be negative, giving a leading '-', e.g.
            // "-1234567".
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }


    /**
     * Convert a byte[] into a hex string.
     *
     * @param bytes the byte to convert
     * @return the corresponding hex string.
     */
    private static String bytesToHexString(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i ++) {
            // The mask turns signed bytes into 0..255, e.g. (byte) -1 gives "ff". Single digits
            // are padded, so 0x0A becomes "0a".
            final String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }


    /**
     * Read and return the content of an InputStream into a byte[].
     *
     * @param is the InputStream to read
     * @return a byte[] containing the data read from the InputStream.
     * @throws IOException
     */
    private static byte[] toByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (;;) {
            int count = is.read(buffer);
            // read() returns -1 only at end of stream; any other count, even 0, is appended and
            // reading continues.
            if (-1 == count) {
                break;
            }
            os.write(buffer, 0, count);
        }
        return os.toByteArray();
    }


    /**
     * Logs an error message.
     *
     * @param message
     */
    protected void logDiskCacheError(String message, Throwable t) {
        // The message is appended directly after "disk_cache" with no separator.
        L.warn(" ** disk_cache" + message, t);
    }


    /**
     * Nothing is released here; the disk cache stays open.
     */
    @Override
    public void shutdown() {
    }

}
