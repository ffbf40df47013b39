/*
 * Recognizes two fixed response patterns by original URL, request method, status and body, and
 * returns a tag or null. isKnownNonOwnServerError logs any Throwable from the checks and returns
 * null instead.
 */
package com.garnovan.core.lib.api_impl.net;

import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.utils.L;

public class KnownNonOwnServerErrors {
	
	public static String isKnownNonOwnServerError(final CommonRequestPack cr, final String body) {
		try {
			return isKnownNonOwnServerErrorImpl(cr, body);
		} catch (final Throwable t) {
			L.warn(" ** x in isKnownNonOwnServerError", t);
			return null;
		}
	}
	
	public static String isKnownNonOwnServerErrorImpl(final CommonRequestPack cr, final String body) {
		if (cr.originalUrl.indexOf("mapcache.example:8008") != -1) {
			if (cr.r.responseCode == 302) {
				if ("Found".equals(cr.r.responseMessage)) {
					if (cr.r.responseHeader_Location != null) {
						if (cr.r.responseHeader_Location.indexOf(cr.originalUrl.replace("http://mapcache.example:8008", "https://mapcache.example:8010")) != -1) {
							return "strange_tiles_redirect";
						}
					}
				}
			}
		}
		
		// Concatenating with "" turns a null requestMethod into "null" rather than throwing, and
		// otherwise compares the method's string form.
		if ("GET".equals("" + cr.requestMethod)) {
			if (cr.originalUrl.indexOf("maps.googleapis.com") != -1) {
				if (cr.r.responseCode == 200) {
					if (body != null) {
					if (body.indexOf("OVER_QUERY_LIMIT") != -1) {
						return "google_api_limit";
					}
					}
				}
			}
		}
		
		return null;
	}
	
}
