/*
 * Implements IImageFetcher on a Picasso instance built in init, so init must run before any other
 * method uses picasso or context. init also routes the drawer library's image loading through the
 * same Picasso. Every load method goes through loadImage with its own placeholder, resize and
 * transform choices. Requests carry the context as their tag, which lets the scroll listener pause
 * them during a fling and resume them afterwards.
 */
package com.garnovan.taxi.android.customer.ux1.utils.cache_picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.utils.cache.IImageFetcher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * {@link com.garnovan.taxi.android.customer.ux1.utils.cache.IImageFetcher} implementation that uses
 * Picasso to do the image pre-fetching and loading.
 *
 * Picasso also handles the caching itself.
 *
 */
public class PicassoImageFetcherImpl implements IImageFetcher {
    private Picasso picasso;
    private Context context;
    private AbsListView.OnScrollListener theScrollListener;

    @Override
    public void init(Context context, ICommunicator comm) {
        this.context = context;
        TaxistarsUrlConnectionDownloader downloader = new TaxistarsUrlConnectionDownloader(this.context, comm);
        picasso = new Picasso.Builder(this.context).downloader(downloader).build();
        theScrollListener = new PicassoImageFetcherScrollListener();

        // Registers a loader with the drawer library so that its profile images use this Picasso,
        // showing the default profile icon while loading and on error.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                picasso.load(uri)
                        .placeholder(R.drawable.icon_default_profile_image)
                        .error(R.drawable.icon_default_profile_image)
                        .into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                picasso.cancelRequest(imageView);
            }
        });
    }


    @Override
    public AbsListView.OnScrollListener getScrollListener() {
        return theScrollListener;
    }


    @Override
    public void prefetchImage(String url) {
        // Null or blank URLs are skipped instead of being passed to Picasso.
        if(url == null || url.trim().length() == 0) {
            return;
        }
        RequestCreator rCreator = picasso.load(url);

        // Fetches with no target, which warms the cache ahead of display.
        rCreator.fetch();
    }


    @Override
    public void prefetchDPIResizedImage(String url) {
        if(url == null || url.trim().length() == 0) {
            return;
        }
        // Uses the same transformation key as loadDPIResizedIcon, so the prefetch and the later
        // load describe the same request.
        DPIResizeTransformation dpiResizer = new DPIResizeTransformation();
        RequestCreator rCreator = picasso.load(url).transform(dpiResizer);

        rCreator.fetch();
    }


    @Override
    public void loadDPIResizedIcon(String url, ImageView v, int errorDrawable) {
        // The error drawable also serves as the placeholder.
        loadImage(url, v, errorDrawable, errorDrawable, null, false, new DPIResizeTransformation());
    }


    @Override
    public void loadSimpleImage(String url, ImageView v, int errorDrawable) {
        loadImage(url, v, errorDrawable, errorDrawable, null, false, null);
    }


    @Override
    public void load150pxImage(String url, ImageView v, int placeholderDrawable, int errorDrawable, View progress) {
        loadImage(url, v, placeholderDrawable, errorDrawable, progress, true, null);
    }


    private void loadImage(String url, ImageView v, int placeholderDrawable, int errorDrawable,
                           final View progressView, boolean resize, Transformation transformation) {
        // With no URL, the error drawable is shown directly and the progress view is hidden; a
        // drawable id of 0 or less means "none" throughout.
        if(url == null || url.trim().length() == 0) {
            if(errorDrawable > 0) {
                v.setImageResource(errorDrawable);
            }

            if(progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            return;
        }

        // The context tag is what PicassoImageFetcherScrollListener pauses and resumes.
        RequestCreator rCreator = picasso.load(url).tag(context);

        if(placeholderDrawable > 0) {
            rCreator.placeholder(placeholderDrawable);
        }

        if(errorDrawable > 0) {
            rCreator.error(errorDrawable);
        }

        if(transformation != null) {
            rCreator.transform(transformation);
        }

        if(resize) {
            // A height of 0 keeps the aspect ratio, so a 600x400 image loads as 150x100.
            rCreator.resize(150, 0);
        }

        if(progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }

        // Both outcomes hide the progress view that was shown just before.
        rCreator.into(v, new Callback() {
            @Override
            public void onSuccess() {
                if(progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if(progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Applies the necessary DPI transformations to the bitmap to ensure it is displayed at the correct
     * size for all DPIs.
     */
    private static class DPIResizeTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            return getScaledBitmap(source);
        }


        private static Bitmap getScaledBitmap(Bitmap b) {
            final WindowManager wm = (WindowManager) OmgApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();

            display.getMetrics(metrics);

            // Normalizes to density 1.5: at density 3.0 the factor is 2.0 and 300x200 becomes
            // 600x400, while at 1.0 it is about 0.667 and the width becomes 200 after the int cast
            // truncates.
            double scaleFactor = (metrics.density) / 1.5D; /* Android density adjusted */

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) (scaleFactor * b.getWidth()),
                    (int) (scaleFactor * b.getHeight()), true);

            // createScaledBitmap can return the source itself when the size is unchanged (factor
            // 1.0), and recycling it then would destroy the result.
            if (scaledBitmap != b) {
                b.recycle();
            }

            return scaledBitmap;
        }

        @Override
        public String key() {
            // A constant key is enough because the output depends only on the display density.
            return "DPIResizeTransformation";
        }
    }


    private class PicassoImageFetcherScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a fling pauses requests; idle and touch scrolling resume them.
            if(scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                picasso.resumeTag(context);
            }
            else {
                picasso.pauseTag(context);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // nothing specific to do here
        }
    }
}
