/*
 * Static network helpers that send HTTP GET requests through one shared ICommunicator, which init
 * must set before any request method runs. getRawDataForTile drives the tile path: it downloads
 * the bytes, checks the leading header when tiles are configured as png, decodes a Bitmap, and
 * returns the bitmap with the raw bytes. Along the way it reports the start, the success or the
 * failing step to TileDownloadsStats. Failures surface as AppServiceRequestFailed, which must be
 * unchecked, since these methods throw it without declaring it.
 */
package com.mapbox.old_mapboxsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class NetworkUtils {

    /**
     * Stores the communicator in a static field shared by all callers; calling this again replaces
     * it for every later request.
     */
    public static void init(ICommunicator communicator) {
        NetworkUtils.communicator = communicator;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which is reported as unavailable rather than
        // failing.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
            && activeNetwork.isConnected();
    }

    public static InputStream getInputStreamForHttpURLConnection(String url) throws IOException {
        L.warn(" ** getInputStreamForHttpURLConnection: " + url);

        CommonRequestPack pack = new CommonRequestPack(url, RequestMethod.GET);
        communicator.doProcessRequest(pack);

        // The whole response body is already buffered in memory; the stream only wraps that byte
        // array.
        return new ByteArrayInputStream(pack.r.contentBuf);
    }

    /***************************************************************************************************/
    private static ICommunicator communicator;

    /***************************************************************************************************/

    public static byte[] pngHeader = {
            (byte) 137,
            (byte) 80,
            (byte) 78,
            (byte) 71,
            (byte) 13,
            (byte) 10,
            (byte) 26,
            (byte) 10
    };

    /**
     * Downloads a tile and returns its decoded bitmap together with the raw image data.
     */
    public static NetworkUtilsBitmapPack getRawDataForTile(String url) throws IOException {
        // step records how far processing got (0 download, 1 header check, 2 bitmap decoding, 3
        // done), so the finally block can report where a failure happened.
        int step = 0;
        CommonRequestPack pack = new CommonRequestPack(url, RequestMethod.GET);

        pack.isMapTileRequest = true;
        pack.errorChannel = "getRawDataForTile";
        pack.basicAuthUsername = "tile-user";
        pack.basicAuthPassword = "YOUR_TILE_PASSWORD";
        pack.disableSuffix_extra_req = true;

        try {
            TileDownloadsStats.onTileDownloadStarted(pack.originalUrl);

            communicator.doProcessRequest(pack);

            // Tiles over 100000 bytes are only logged, not rejected.
            if (pack.r.contentBuf.length > 100000) {
                L.warn(" ** large tile: " + pack.r.contentBuf.length + " / " + url);
            }

            step = 1;

            NetworkUtils.validateImageData(pack.r.contentBuf, url);

            step = 2;

            Bitmap bitmap = extractBitmap(pack.r.contentBuf, url);

            step = 3;

            NetworkUtilsBitmapPack fin = new NetworkUtilsBitmapPack(bitmap, pack.r.contentBuf);

            TileDownloadsStats.onTileDownloadCompletedOk(pack.originalUrl, pack.r.contentBuf.length);

            return fin;
        } finally {
            // An exception before step 3 still propagates after this report; for example, a bad
            // header is reported as an error at step 1. Reaching step 3 keeps a successful
            // download from also being counted as an error.
            if (step != 3) {
                TileDownloadsStats.onTileDownloadCompletedError(pack.originalUrl, step);
            }
        }

    }   // getRawDataForTile()

    /***************************************************************************************************/

    private static Bitmap extractBitmap(byte[] rawData,
                                        String url) {

        try {
            final InputStream is = new ByteArrayInputStream(rawData);

            final Bitmap bitmap = BitmapFactory.decodeStream(is);

            if (bitmap == null) {
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__BITMAP_IS_NULL,
                        "bitmap == null for byte array [" + rawData.length + "] for " + url);
            }

            return bitmap;
        } catch (AppServiceRequestFailed eCached) {
            throw eCached;
        } catch (Throwable e) {
            L.warn(" x in extractBitmap for url [" + url + "]", e);

            throw new AppServiceRequestFailed(
                    ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_EXTRACT_BITMAP,
                    "bitmap - cannot extract from byte array [" + rawData.length + "] for " + url);
        }
    }   // extractBitmap()

    /***************************************************************************************************/

    private static void validateImageData(byte[] imageData, String url) {
        validateImageDataHeader(imageData, url);
    }   // validateImageData()


    /***************************************************************************************************/

    private static void validateImageDataHeader(byte[] imageData, String url) {
        // Header checking applies only when tiles are configured as png; putting the literal first
        // also covers a null setting.
        if (!"png".equals(DevConstants.tileProviderFileFormat)) {
            return;
        }

        // The length is checked first so the eight-byte comparison below never indexes past the
        // array.
        if (imageData.length < 8) {
            throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__PNG_BAD_HEADER_LENGTH,
                    "png tile - bad header length [" + imageData.length + "] for " + url);
        }

        // Compares the first eight bytes with pngHeader and reports the first position that
        // differs.
        for (byte i = 0; i < 8; i++) {
            if (imageData[i] != pngHeader[i]) {
                throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__PNG_BAD_HEADER_DATA,
                        "png tile - bad header data at pos [" + i + "] for " + url);
            }
        }

    }   // validateImageDataHeader()

    /***************************************************************************************************/

}   // class NetworkUtils
