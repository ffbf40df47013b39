/*
 * Pairs a decoded bitmap with the raw bytes it came from; both references are fixed at
 * construction.
 */
package com.mapbox.old_mapboxsdk.util;

import android.graphics.Bitmap;

public class NetworkUtilsBitmapPack {


    public final Bitmap bitmap;
    public final byte[] originalImageData;

    public NetworkUtilsBitmapPack(Bitmap bitmap, byte[] originalImageData) {
        this.bitmap = bitmap;
        this.originalImageData = originalImageData;
    }
}   // NetworkUtilsBitmapPack
