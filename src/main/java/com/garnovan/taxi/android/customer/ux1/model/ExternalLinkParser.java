package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.L;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLDecoder;

public class ExternalLinkParser {

	private static final String[] ACCEPTED_PROTOCOLS = new String[] { "http" };

	private static final String[] ACCEPTED_HOSTS = new String[] { "cabhail.example", "www.cabhail.example",
		"ridelink.example", "www.ridelink.example" };

	private static final String[] ACCEPTED_FEATURES = new String[] { "v", "t", "r", "epayts" };

	public static Object decodeDataUrl(String url) {
		return decodeDataUrl(url, true);
	}

	public static Object decodeDataUrl(String url, boolean reportErrors) {
		try {
			return decodeDataUrlImpl(url, reportErrors);
		} catch (MalformedURLException e) {
			L.warn("MalformedURLException in decodeDataUrl ["  + url + "]" + e);
		} catch (Throwable e) {
			L.warn("x in decodeDataUrl ["  + url + "]", e);
		}

		return null;
	}

	private static Object decodeDataUrlImpl(String url, boolean reportErrors) throws Exception {

		// An empty msg parameter is stripped so the bare forms match the exact checks below.
		if ("epayts://authok?msg=".equals(url)) {
			url = "epayts://authok";
		}

		if ("epayts://authagain?msg=".equals(url)) {
			url = "epayts://authagain";
		}

		// epayts:// return links are mapped to http pages so they pass the checks below
		String actualUrl;
		if ("epayts://authagain".equals(url)) {
			actualUrl = "http://ridelink.example/epayts/canceled";
		} else if ("epayts://authok".equals(url) || url.startsWith("epayts://authok?msg=&deviceid=")) {
			actualUrl = "http://ridelink.example/epayts/ok";
		} else if (url.startsWith("epayts://authagain?msg=&deviceid=")) {
			actualUrl = "http://ridelink.example/epayts/canceled";
		} else if (!url.startsWith("epayts://")) {
			actualUrl = url;
		} else {
			actualUrl = "http://ridelink.example/epayts/canceled";
			L.warn("unexpected epayts URL [" + url + "]");
			if (url.startsWith("epayts://authok")) {
				actualUrl = "http://ridelink.example/epayts/ok";
			} else if (url.startsWith("epayts://authagain")) {
				actualUrl = "http://ridelink.example/epayts/canceled";
			} else {
				L.warn("bad epayts URL [" + url + "]");
			}
		}

		URI uri = new URI(actualUrl);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		String[] pathSegments = getTrimmedURLDecodedPathSegments(uri.getPath());

		// Needs no length check because split always returns at least one element; an empty path
		// yields a single empty segment, which fails the feature check.
		String feature = pathSegments[0];

		// Comparison is exact and case-sensitive, so https or HTTP links are rejected, and this
		// warning is logged even when reportErrors is false.
		if (stringIndex(scheme, ACCEPTED_PROTOCOLS) == -1) {
			L.warn("[ExternalLink] unexpected protocol [" + scheme + " / "  + actualUrl + "]");
			return null;
		}

		if (stringIndex(host, ACCEPTED_HOSTS) == -1) {
			if (reportErrors) {
				L.warn("[ExternalLink] unexpected host [" + host + " / "  + actualUrl + "]");
			}
			return null;
		}

		if (stringIndex(feature, ACCEPTED_FEATURES) == -1) {
			if (reportErrors) {
				L.warn("[ExternalLink] unexpected feature [" + feature + " / "  + actualUrl + "]");
			}
			return null;
		}

		if (feature.equals("r")) {

			// Affiliate Link

			if ((pathSegments.length < 3) || (pathSegments[1].length() == 0) || (pathSegments[2].length() == 0)) {
				L.warn("[ExternalLink] unexpected affiliate url case1 [" + actualUrl + "]");
				return null;
			}

			// Affiliate links carry the test server before the code: path /r/srv1/ABC gives test
			// server srv1 and code ABC; both must be non-empty.
			String testServer = pathSegments[1];
			String accessCode = pathSegments[2];

			return new ExternalLink(ExternalLink.TYPE_AFFILIATE_LINK, accessCode, testServer);

		} else if (feature.equals("v")) {

			// Voucher Link

			if ((pathSegments.length < 2) || (pathSegments[1].length() == 0)) {
				L.warn("[ExternalLink] unexpected voucher url case1 [" + actualUrl + "]");
				return null;
			}

			// Voucher and tracking links put the code first: /v/ABC gives code ABC with no test
			// server, while /v/ABC/srv1 adds test server srv1.
			String accessCode = pathSegments[1];
			String testServer = (pathSegments.length >= 3) && (pathSegments[2].length() > 0) ?
				pathSegments[2] : null;

			return new ExternalLink(ExternalLink.TYPE_VOUCHER_LINK, accessCode, testServer);

		} else if (feature.equals("t")) {

			// Tracking Link

			if ((pathSegments.length < 2) || (pathSegments[1].length() == 0)) {
				L.warn("[ExternalLink] unexpected tracking url case1 [" + actualUrl + "]");
				return null;
			}

			String accessCode = pathSegments[1];
			String testServer = (pathSegments.length >= 3) && (pathSegments[2].length() > 0) ?
				pathSegments[2] : null;

			return new ExternalLink(ExternalLink.TYPE_DRIVER_TRACKING_LINK, accessCode, testServer);

		} else if (feature.equals("epayts")) {

			if ((pathSegments.length < 2) || (pathSegments[1].length() == 0)) {
				L.warn("[ExternalLink] unexpected epayts url case1 [" + actualUrl + "]");
				return null;
			}

			String accessCode = pathSegments[1];
			String testServer = null;

			return new ExternalLink(ExternalLink.TYPE_EPAYBG_LINK, accessCode, testServer);

		} else {
			L.warn("[ExternalLink] unexpected case [" + actualUrl + "]");
			return null;
		}
	}

	private static String[] getTrimmedURLDecodedPathSegments(String path) throws Exception {
		String actualPath = path.length() == 0 ? "/" : path;
		// The -1 limit keeps trailing empty segments, so /v/ gives [v, empty] and the emptiness
		// checks reject it rather than the array simply being shorter.
		String[] pathSegments = actualPath.substring(1).split("/", -1);
		for (int i = 0; i < pathSegments.length; i++) {
			// URI.getPath has already decoded percent escapes; URLDecoder decodes again and also
			// turns + into a space, then trim drops surrounding whitespace.
			String currSegment = URLDecoder.decode(pathSegments[i], "UTF-8").trim();
			pathSegments[i] = currSegment;
		}
		return pathSegments;
	}

	private static int stringIndex(String str, String[] strings) {
		for (int i = 0; i < strings.length; i++) {
			if (strings[i].equals(str)) {
				return i;
			}
		}

		return -1;
	}

}
