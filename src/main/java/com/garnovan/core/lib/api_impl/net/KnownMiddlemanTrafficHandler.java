/*
 * Recognizes HTTP responses whose status code, reason phrase, body, proxy body or Location header
 * match fixed fingerprints, and returns a short tag for the match or null. isKnownMiddlemanError
 * wraps the Impl method, so any Throwable raised while checking is logged through L and becomes
 * null. A caller therefore gets null both when nothing matched and when a check failed. The Impl
 * method tests its rules in source order and returns at the first hit, so an earlier rule wins
 * when several fit. The last rule catches any remaining 302 with an absolute Location.
 */
package com.garnovan.core.lib.api_impl.net;

import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.utils.L;

import java.net.URL;

public class KnownMiddlemanTrafficHandler {
	
	public static String isKnownMiddlemanError(final CommonRequestPack cr, final String body, final String bodyOfHTTPProxy) {
		try {
			return isKnownMiddlemanErrorImpl(cr, body, bodyOfHTTPProxy);
		} catch (final Throwable t) {
			L.warn(" ** x in isKnownMiddlemanError", t);
			return null;
		}
	}

	/**
	 * Status checks pair the code with an exact reason phrase through "literal".equals(...), so a
	 * null responseMessage never matches and never throws. A body or header that is null skips
	 * only the rule that needs it.
	 */
	public static String isKnownMiddlemanErrorImpl(final CommonRequestPack cr, final String body, final String bodyOfHTTPProxy) {
		if (cr.r.responseCode == 504 && "Gateway Time-out".equals(cr.r.responseMessage)) {
			if (body != null) {
				// All three markers must appear somewhere in the body, in any order. indexOf is
				// case-sensitive, so a change in case or spacing misses the rule.
				if (body.indexOf("<!-- ERR_CANNOT_FORWARD -->")             != -1) {
				if (body.indexOf("The following error was encountered while trying to retrieve the URL") != -1) {
				if (body.indexOf("mailto:webmaster@openstreetmap.org")       != -1) {
					return "err_openstreetmap";
				}}}
			}
		}
		if (cr.r.responseCode == 404 && "Not Found".equals(cr.r.responseMessage)) {
			if (body != null) {
				if (body.indexOf("<title>www.bulsat.com</title>")            != -1) {
					return "bulsat_com";
				}
			}
		}
		if (cr.r.responseCode == 200 && "OK".equals(cr.r.responseMessage)) {
			if (body != null) {
				// The whole snippet must appear verbatim, including its address and quoting, so
				// any difference in whitespace or attribute order fails the match.
				if (body.indexOf("<html><head></head><body><script type=\"text/javascript\" language=\"javascript\">top.location.href=\"http://192.168.0.15:80/portal/entry\";</script></body></html>")  != -1) {
					return "js_location_redirect1";
				}
			}
		}
		if (cr.r.responseCode == 200 && "Please login.".equals(cr.r.responseMessage)) {
			if (body != null) {
				if (body.indexOf("location.href=\"http://172.16.0.254:8090/httpclient.html\"")  != -1) {
					return "js_location_redirect2";
				}
			}
		}
		
		// A second 200 "OK" rule, reached only when the snippet above was absent. All five markers
		// must be present.
		if (cr.r.responseCode == 200 && "OK".equals(cr.r.responseMessage)) {
			if (body != null) {
				if (body.indexOf("<title>...</title>")                          != -1) {
				if (body.indexOf("<meta http-equiv=\"refresh\" content=\"0; url=http://")    != -1) { 
				if (body.indexOf("/login?dst=http")                               != -1) { 
				if (body.indexOf("<meta http-equiv=\"pragma\" content=\"no-cache\">")          != -1) { 
				if (body.indexOf("<meta http-equiv=\"expires\" content=\"-1\">")               != -1) { 
					return "js_location_redirect3";
				}
				}
				}
				}
				}
			}
		}
		
		// This rule reads bodyOfHTTPProxy rather than body. It applies only when the pack does not
		// enforce HTTPS and does use an HTTP proxy, and it needs all four markers.
		if (cr.r.responseCode == 503 && "Service Unavailable".equals(cr.r.responseMessage)) {
			if (!cr.enforceHttps) {
			if (cr.useHTTPProxy) {
			if (bodyOfHTTPProxy != null) {
				if (bodyOfHTTPProxy.indexOf("<!-- ERR_CONNECT_FAIL -->")       != -1) {  
				if (bodyOfHTTPProxy.indexOf("Squid Error") != -1) {
				if (bodyOfHTTPProxy.indexOf("The remote host or network may be down. Please try the request again.") != -1) {  
				if (bodyOfHTTPProxy.indexOf("The system returned: <i>(111) Connection refused</i>") != -1) {  
					return "proxy_conn_refused";
				}}}}
			}}}
		}
		
		if (cr.r.responseCode == 200 && "OK".equals(cr.r.responseMessage)) {
			if (body != null) {
				if (body.indexOf("meta http-equiv=\"refresh\" content=") != -1) {
				if (body.indexOf("http://TheMall.net1.bg/login")       != -1) {
					return "TheMall_net1";
				}}
			}
		}
		// Redirect rules search for a fragment anywhere in the Location value, so the fragment
		// also matches inside a path or query string, not only in the host.
		if (cr.r.responseCode == 302 && "Moved Temporarily".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Location != null) {
				if (cr.r.responseHeader_Location.indexOf("net1.bg") != -1) {
					return "net1_bg";
				}
			}
		}
		// Several consecutive 302 "Found" rules test different fragments. Their order decides the
		// tag when one Location contains more than one fragment.
		if (cr.r.responseCode == 302 && "Found".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Location != null) {
				if (cr.r.responseHeader_Location.indexOf("maxtelecom.bg") != -1) {
					return "maxtelecom";
				}
			}
		}
		if (cr.r.responseCode == 307 && "Moved Temporarily".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Location != null) {
				if (cr.r.responseHeader_Location.indexOf("mymmnet.com") != -1) {
					return "mymmnet";
				}
			}
		}
		if (cr.r.responseCode == 302 && "Found".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Location != null) {
				if (cr.r.responseHeader_Location.indexOf("lp.telenor.bg") != -1) {
					return "telenor_lp" + "|" + cr.r.responseHeader_Location;
				}
			}
		}
		
		if (cr.r.responseCode == 302 && "Found".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Location != null) {
				if (cr.r.responseHeader_Location.indexOf("m.mtel.bg/surf") != -1) {
					return "mtel_surf" + "|" + cr.r.responseHeader_Location;
				}
			}
		}
		if (cr.r.responseCode == 302 && "Found".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Location != null) {
				if (cr.r.responseHeader_Location.indexOf("data.vivacom.bg/redirect") != -1) {
					return "data_vivacom" + "|" + cr.r.responseHeader_Location;
				}
			}
		}
		if (cr.r.responseCode == 302 && "Moved Temporarily".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Location != null) {
				if (cr.r.responseHeader_Location.indexOf("wifi.networx-bg.com") != -1) {
					return "wifi_networx-bg";
				}
			}
		}
		if (cr.r.responseCode == 302 && "Found".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Location != null) {
				if (cr.r.responseHeader_Location.indexOf("net365.mobi") != -1) {
					return "net365_mobi" + "|" + cr.r.responseHeader_Location;
				}
			}
		}
		
		// Unlike the rules above, both the content type and the body must be exactly equal here,
		// not merely contain the text.
		if (cr.r.responseCode == 200 && "Found".equals(cr.r.responseMessage)) {
			if (cr.r.responseHeader_Content_Type != null) {
				if (cr.r.responseHeader_Content_Type.equals("application/vnd.wap.wmlc")) {
					if (body != null) {
						if (body.equals("Wrong MIME-Type")) {
							return "vnd_wap_wmlc_Wrong_MIME_Type";
						}
					}
				}
			}
		}
		// Applies only when the original URL contains the cache prefix. The 404 body must name the
		// tile server as well as the not-found text.
		if (cr.r.responseCode == 404 && "Not Found".equals(cr.r.responseMessage)) {
			if (cr.originalUrl.indexOf("http://mapcache.example:8008/") != -1) {
				if (body != null) {
				if (body.indexOf("was not found on this server") != -1)     {
				if (body.indexOf("Server at tile.openstreetmap.org") != -1) {
					return "??_temp_tile_miss";
				}
				}
				}
			}
		}
		
		
		// Catch-all for any 302 that no specific rule above claimed. A Location starting with "/"
		// is relative and is skipped, because it has no host to report.
		if (cr.r.responseCode == 302) {
			if (cr.r.responseMessage != null) {
				if (cr.r.responseHeader_Location != null) {
				if (!cr.r.responseHeader_Location.startsWith("/")) {
				try {
					// new URL throws for a value without a scheme it knows. The catch logs the
					// failure, and the method falls through to return null.
					final URL u = new URL(cr.r.responseHeader_Location);
					String host = u.getHost();
					if (host != null) {
						return "??_302" + '_' + '_' + cr.r.responseMessage.replace(" ", "_") + '_' + '_' + host;
					}
				} catch (final Throwable t) {
					L.warn("   ** x in analyze general redirect", t);
				}
				}
				}
			}
		}
		
		return null;
	}
	
}
