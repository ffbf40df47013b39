/*
 * Fetches image bytes for the disk-cached downloader by sending each URL through the shared
 * ICommunicator. downloadData builds a GET request pack that carries an ImageDataPostProcessor and
 * lets the communicator run it. It returns the response content buffer and converts the app's
 * exception types into the IO and Picasso exceptions the caller handles. Disk cache errors are
 * only logged.
 */
package com.garnovan.taxi.android.customer.ux1.utils.cache_picasso;

import android.content.Context;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.squareup.picasso.Downloader;

import java.io.IOException;

public class TaxistarsUrlConnectionDownloader extends DiskLruCacheUrlConnectionDownloader {

	private final ICommunicator	communicator;

	public TaxistarsUrlConnectionDownloader(Context context, ICommunicator communicator) {
		super(context);
		this.communicator = communicator;
	}

	@Override
	protected byte[] downloadData(String url, int resultCode) throws IOException {
		ImageDataPostProcessor iip = new ImageDataPostProcessor();
		iip.debugst = "url: " + url;
		boolean local_debug = DevConstants.dumpNetworkTraffic;
		// Request logging stays off for URLs containing this fixed path fragment, even when
		// traffic dumping is on.
		if (url.indexOf("203.0.113.7:80/CityCab/img/") != -1) {
			local_debug = false;
		}
		String url2;
		url2 = UC.clean_http_urls(url);
		try {
			if (local_debug) {
				L.log("[image_request] url: " + url2);
			}
			CommonRequestPack r = new CommonRequestPack(url2, RequestMethod.GET);
			r.dataPostProcessor = iip;
			r.throwError9xxxIfResponseIsNot2yy = true;
			communicator.doProcessRequest(r);
			if (local_debug) {
				L.log("[image_request] url: " + url2 + " [done]");
			}
			return r.r.contentBuf;
		} catch (AppNetworkException ex) {
			L.warn("[downloadImage] - error1 [" + iip.debugst + "] - x: " + UC.shortenExString(ex));
			throw new IOException("" + ex.getMessage(), ex.getInternalReason());
		} catch (AppServiceRequestFailed ex) {
			L.warn("[downloadImage] - error2 [" + iip.debugst + "] - x: " + UC.shortenExString(ex));
			throw new Downloader.ResponseException("" + ex.getMessage(), resultCode, ex.getResponseCode());
		} catch (Throwable ex) {
			L.warn("   *** [downloadImage] - errorx [" + iip.debugst + "]", ex);
			throw new RuntimeException("" + ex.getMessage(), ex);
		}
	}

	@Override
	protected void logDiskCacheError(String txt, Throwable e) {
		L.warn("   ** logDiskCacheError: " + txt, e);
	}
}
