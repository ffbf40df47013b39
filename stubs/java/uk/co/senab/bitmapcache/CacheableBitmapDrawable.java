// Stand-in for the Android-BitmapCache library (not served here): a BitmapDrawable that knows its cache key and where its bitmap came from.
package uk.co.senab.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class CacheableBitmapDrawable extends BitmapDrawable {

    public enum XSource {
        XSOURCE_NET, XSOURCE_OTHER
    }

    private final String mUrl;
    private final XSource mSource;

    public CacheableBitmapDrawable(String url, Resources resources, Bitmap bitmap, XSource source) {
        super(resources, bitmap);
        mUrl = url;
        mSource = source;
    }

    public String getUrl() {
        return mUrl;
    }

    public XSource getXSource() {
        return mSource;
    }
}
