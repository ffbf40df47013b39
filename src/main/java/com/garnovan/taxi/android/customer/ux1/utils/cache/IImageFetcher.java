package com.garnovan.taxi.android.customer.ux1.utils.cache;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.garnovan.core.lib.api.net.ICommunicator;

/**
 * Perform image pre-fetching/loading and cache management.
 */
public interface IImageFetcher {
    /**
     * Must run before any other method; the Picasso implementation builds its loader here and the
     * other methods depend on it.
     */
    void init(Context context, ICommunicator comm);

    /**
     * Attach the returned listener to list views so that image loading is paused during flings and
     * resumed when scrolling slows or stops.
     */
    AbsListView.OnScrollListener getScrollListener();

    /**
     * Pre-fetches image. This should be called before the image is displayed
     * to allow time for the image to be loaded from network.
     *
     * @param url the url of the image to pre-fetch.
     */
    void prefetchImage(String url);

    /**
     * Pre-fetches image but does not do any other post-processing required on the bitmap.
     * This should be called before the image is displayed to allow time for the bitmap to
     * be loaded from network.
     * All post-processing will be performed if another load is performed on the bitmap.
     *
     * @param url the url of the image to pre-fetch.
     */
    void prefetchDPIResizedImage(String url);

    /**
     * @param url the url of the required image.
     * @param v the imageView to which the image should be displayed.
     * @param errorDrawable the drawable to display if the image cannot be loaded or is not found.
     */
    void loadDPIResizedIcon(String url, ImageView v, int errorDrawable);

    /**
     * @param url the url of the required image.
     * @param v the imageView to which the image should be displayed.
     * @param errorDrawable the drawable to display if the image cannot be loaded or is not found.
     */
    void loadSimpleImage(String url, ImageView v, int errorDrawable);

    /**
     * @param url the url of the required image.
     * @param v the imageView to which the image should be displayed.
     * @param placeholderDrawable the drawable to display while the image is loading.
     * @param errorDrawable the drawable to display if the image cannot be loaded or is not found.
     * @param progress view which should be shown while the image is loading.
     */
    void load150pxImage(String url, ImageView v, int placeholderDrawable, int errorDrawable, View progress);
}
