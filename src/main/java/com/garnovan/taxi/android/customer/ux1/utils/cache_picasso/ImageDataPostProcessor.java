/*
 * Checks downloaded bytes by decoding only the image bounds, and throws AppServiceRequestFailed
 * with NOT_AN_IMAGE when the width or height is not positive. It warns about payloads over 500000
 * bytes and images wider or taller than 1000 px, adding the length, size and MIME type to debugst
 * as it goes.
 */
package com.garnovan.taxi.android.customer.ux1.utils.cache_picasso;

import android.graphics.BitmapFactory;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.IDataPostProcessor;
import com.garnovan.core.lib.utils.L;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class ImageDataPostProcessor implements IDataPostProcessor {
    /**
     * Every call appends to this text, so it grows with each pack this instance handles.
     */
    public volatile String debugst = "";

    @Override
    public void dataPostProcess(CommonRequestPack pack) {
        debugst += ", length: " + pack.r.contentBuf.length;

        if(pack.r.contentBuf.length > 500000) {
            L.warn(" [ImageDataPostProcessor.dataPostProcess] (pack.contentBuf.length > 500000) " + debugst);
        }

        // Decode only the bounds to check that the data is an image.
        ByteArrayInputStream is = new ByteArrayInputStream(pack.r.contentBuf);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding allocates no pixels and just fills outWidth, outHeight and
        // outMimeType; data that cannot be decoded leaves the size non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);

        debugst += ", size: " + options.outWidth + " x " + options.outHeight + ", mimeType: " + options.outMimeType;

        if(options.outWidth > 1000 || options.outHeight > 1000) {
            L.warn(" [ImageDataPostProcessor.dataPostProcess] (options.outWidth > 1000 || options.outHeight > 1000) " + debugst);
        }

        // For example, an HTML error page gives a size of -1 x -1 and is rejected here; the
        // message includes every byte through Arrays.toString.
        if(options.outWidth <= 0 || options.outHeight <= 0) {
            final String message =
                    "Not an image [length: " + pack.r.contentBuf.length +
                            ", size: " + options.outWidth + " x " + options.outHeight +
                            ", bytes: " + Arrays.toString(pack.r.contentBuf) +
                            ", url: " + pack.originalUrl + "]";
            throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__NOT_AN_IMAGE, message);
        }
    }
}
