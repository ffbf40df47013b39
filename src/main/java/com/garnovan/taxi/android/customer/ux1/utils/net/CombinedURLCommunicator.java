/*
 * Sends requests through the inherited URL communicator, trying each connection mode listed on the
 * request pack in order. It stops at the first success, at an unauthorized error, or at a service
 * failure that is not marked for retry. doProcessRequest chooses the modes; executeForMode sets
 * the https and proxy flags for one mode and calls the parent; doProcessRequestImpl runs the
 * pack's data post-processor, so its failures are handled like service failures. Every attempt and
 * outcome is counted in a static map keyed by outcome, own-server flag and mode.
 */
package com.garnovan.taxi.android.customer.ux1.utils.net;

import android.os.SystemClock;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.exceptions.AppUnauthorizedException;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api_impl.net.ClassicURLCommunicator;
import com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.ErrorChannels;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.utils.NetworkMonitorHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

/**
 * A simple implementation of the ICommunicator interface using HttpURLConnection
 */
public class CombinedURLCommunicator extends ClassicURLCommunicator {

	/**
	 * These outcome labels serve as prefixes for statistic keys. The two SERVICE labels also
	 * decide whether the next mode is tried; ALL counts attempts and OK counts successful
	 * requests.
	 */
	public static final String					SERVICE2_RETRY				= "SERVICE2_RETRY", SERVICE1_DONT_RETRY = "SERVICE1_DONT_RETRY", NET1_ERROR_CONNECTING = "NET1_ERROR_CONNECTING", NET2_ERROR_DOWNLOADING_DATA = "NET2_ERROR_DOWNLOADING_DATA", OTHER = "OTHER", ALL = "ALL", OK = "OK", UNAUTH = "UNAUTH";

	/**
	 * Counters shared by all instances, with keys of the form label_ownServerFlag_mode, for
	 * example "OK_true_" followed by the mode value.
	 */
	private static Map<String, Integer>			stats						= new ConcurrentHashMap<String, Integer>();
	/**
	 * Set once by installOwnCertificate while holding ownCertificateInstalledLock.
	 */
	private static boolean						ownCertificateInstalled;
	private static Object						ownCertificateInstalledLock	= new Object();
	private static SSLContext					sslContext;

	private static String getConfigServerName() {
		return TaxiCustomerApplication00.getSingletonsHolder().configProvider.getConfigServerName();
	}

	private static String getConfigResolvedIP() {
		return TaxiCustomerApplication00.getSingletonsHolder().configProvider.getConfigResolvedIP();
	}

	/**
	 * Delegates to the platform's default verifier; the only change is which host name it checks
	 * the session against.
	 */
	public static class HttpsConnHostnameVerifier implements HostnameVerifier {
		public HttpsConnHostnameVerifier() {
			super();
		}

		@Override
		public boolean verify(String host, SSLSession session) {
			String actualHost;
			String configServerName;
			String configResolvedIP;
			configServerName = getConfigServerName();
			configResolvedIP = getConfigResolvedIP();
			// requests to the resolved IP are verified against the configured server name
			if (host.equals(configServerName) || host.equals(configResolvedIP)) {
				actualHost = configServerName;
			} else {
				actualHost = host;
			}
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(actualHost, session);
		}
	}

	public static class HttpsConnPostProcessor implements ClassicURLCommunicatorUtils.ConnPostProcessorOnOpen {

		private HttpsConnHostnameVerifier	hnv;

		static int							tls12SocketFactoryErrorCounter;

		public HttpsConnPostProcessor() {
			super();
			hnv = new HttpsConnHostnameVerifier();
		}

		@Override
		public void postProcessOnOpen(HttpURLConnection conn) {
			String host;
			String configServerName;
			String configResolvedIP;
			if (!(conn instanceof HttpsURLConnection)) {
				return;
			}
			host = conn.getURL().getHost();
			configServerName = getConfigServerName();
			configResolvedIP = getConfigResolvedIP();
			if (!host.equals(configServerName) && !host.equals(configResolvedIP)) {
				// foreign hosts: force TLSv1.2
				try {
					SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
					sslContext.init(null, null, null);
					((HttpsURLConnection) conn).setSSLSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
				} catch (Throwable ex) {
					// A failure here does not stop the request, and the connection keeps its
					// default factory. The counter is checked after it is incremented, so only the
					// first nine failures are logged.
					tls12SocketFactoryErrorCounter++;
					if (tls12SocketFactoryErrorCounter < 10) {
						L.warn("   * x in Tls12SocketFactory [counter: " + tls12SocketFactoryErrorCounter + "]", ex);
					}
				}
				return;
			}
			HttpsURLConnection c;
			c = (HttpsURLConnection) conn;
			if (sslContext != null) {
				c.setSSLSocketFactory(sslContext.getSocketFactory());
			}
			c.setHostnameVerifier(hnv);
		}

	}

	public CombinedURLCommunicator() {
		super();
		installOwnCertificate();
	}

	@Override
	public void doProcessRequest(CommonRequestPack r) {
		long ts1, ts2;
		int s_errorsCount = 0;
		String s_errors = "";
		boolean isRequestForOwnServer;
		String statsTypeForX;
		{
			r.r.networkDebugInfo = NetworkMonitorHelper.getNetworkDebugInfoX();
		}
		// A pack without modes gets the default-only list. A request to the own server over http
		// is then forced to HTTPS direct only, replacing whatever the caller chose.
		if (r.allConnModes == null) {
			r.allConnModes = CommonRequestPack.MODE_DEFAULT_ONLY;
		}
		isRequestForOwnServer = isHttpForTaxtstarsServer(r.originalUrl, r);
		r.isRequestForOwnServer = isRequestForOwnServer;
		if (isRequestForOwnServer) {
			r.allConnModes = CommonRequestPack.MODE_HTTPS_DIRECT_ONLY;
		}
		// An empty array would skip the loop, leave lastOriginalX null and report success without
		// any request being sent.
		if (r.allConnModes == null || r.allConnModes.length == 0) {
			throw new RuntimeException("  bad allConnModes: [" + r.allConnModes + "]");
		}
		ts1 = SystemClock.elapsedRealtime();
		AppRuntimeException lastOriginalX;
		AppServiceRequestFailed lastSfX;
		AppUnauthorizedException unauth;
		unauth = null;
		lastSfX = null;
		lastOriginalX = null;
		int modeSuccess = -1;
		// Example with modes HTTPS direct then HTTPS proxy: a direct attempt that fails before any
		// response code adds "<name>_c|" and moves on to the proxy. If the proxy succeeds, the
		// path ends "_c|ok" and nothing is thrown.
		for (int mi = 0; mi < r.allConnModes.length; mi++) {
			int mode = r.allConnModes[mi];
			modeSuccess = mode;
			r.connMode = r.allConnModes[mi];
			incrementStats(ALL, isRequestForOwnServer, mode);
			lastOriginalX = executeForMode(r, mi);
			if (lastOriginalX == null) {
				modeSuccess = mode;
				//all done
				lastOriginalX = null;
				break;
			}
			// Each failed attempt is counted under its outcome label, on top of the ALL count made
			// before the attempt.
			statsTypeForX = getStatsTypeForX(lastOriginalX, r);
			incrementStats(statsTypeForX, isRequestForOwnServer, mode);
			s_errorsCount++;
			if (lastOriginalX instanceof AppUnauthorizedException) {
				unauth = (AppUnauthorizedException) lastOriginalX;
				break;
			}
			if (lastOriginalX instanceof AppNetworkException) {
				String errTypeName;
				errTypeName = ClassicURLCommunicatorUtils.getShortName_for_SLLErrorType(((AppNetworkException) lastOriginalX).getInternalReason());
				// A responseCode of -1 means no response code was received. The suffix therefore
				// separates connect failures (_c) from failures while reading data (_d), matching
				// NET1 and NET2 in getStatsTypeForX.
				if (r.r.responseCode == -1) {
					s_errors += errTypeName + "_c|";
				} else {
					s_errors += errTypeName + "_d|";
				}
				continue;
			}
			if (lastOriginalX instanceof AppServiceRequestFailed) {
				AppServiceRequestFailed sfX;
				sfX = (AppServiceRequestFailed) lastOriginalX;
				if (mode == CommonRequestPack.CONN_HTTPS_DIRECT) {
					//preserve https direct result codes - to return them if all fallbacks fail
					lastSfX = sfX;
				}
				// Retry-eligible service errors, such as a missing header or a post-processor
				// rejection, move on to the next mode. Any other service code breaks out below.
				if (statsTypeForX.equals(SERVICE2_RETRY)) {
					s_errors += "sr_" + sfX.getResponseCode() + "|";
					continue;
				}
				// service failures that should not be retried end the attempts
				s_errors += "sf_" + sfX.getResponseCode() + "|";
				break;
			}
		}
		ts2 = SystemClock.elapsedRealtime();
		// Choosing what to throw: an unauthorized error wins (t0). Next comes a service failure
		// from an HTTPS direct attempt (t2), even if later modes failed in other ways. Otherwise
		// the last attempt's exception is thrown (t3).
		if (lastOriginalX == null) {
			s_errors += "ok";
			incrementStats(OK, isRequestForOwnServer, modeSuccess);
		} else {
			if (unauth != null) {
				s_errors += "t0";
				lastOriginalX = unauth;
			} else if (lastSfX != null) {
				s_errors += "t2";
				lastOriginalX = lastSfX;
			} else {
				s_errors += "t3";
			}
		}
		{
			String channel;
			boolean allow_debug;
			// The summary is logged only for own-server or multi-mode requests, and never for URLs
			// containing the fixed dev host fragment.
			allow_debug = isRequestForOwnServer || (r.allConnModes.length > 1);
			if (r.url.indexOf(".devhost.example/wt") != -1) {
				allow_debug = false;
			}
			if (allow_debug) {
				if (DevConstants.log_config_log_combined_doProcessRequest) {
					if (r.errorChannel == null) {
						channel = null;
					} else {
						channel = "combined_doProcessRequest_" + r.errorChannel;
					}
					// A clean run reports through onOperationDoneForChannel, and a run with errors
					// through onOperationErrorForChannel. Each returns extra text or null, and
					// null suppresses the log line.
					if (s_errorsCount == 0) {
						String extra_debug;
						extra_debug = ErrorChannels.onOperationDoneForChannel(channel);
						if (extra_debug != null) {
							L.warn("[final_doProcessRequest] - restored [time: " + (ts2 - ts1) + "] " + extra_debug);
						}
					}
					if (s_errorsCount > 0) {
						String extra_debug;
						extra_debug = ErrorChannels.onOperationErrorForChannel(channel, s_errors);
						if (extra_debug != null) {
							String suffix;
							suffix = " - req: " + r.requestMethod + " " + r.originalUrl;
							if (lastOriginalX != null) {
								L.warn("[final_doProcessRequest] - fatal [" + s_errorsCount + " of " + r.allConnModes.length + " errors] [path: " + s_errors + "] [time: " + (ts2 - ts1) + "] " + extra_debug + suffix);
							} else {
								// This branch means at least one mode failed but a later mode
								// succeeded.
								L.warn("[final_doProcessRequest] - ok [" + s_errorsCount + " of " + r.allConnModes.length + " errors] [path: " + s_errors + "] [time: " + (ts2 - ts1) + "] " + extra_debug + suffix);
							}
						}
					}
				}
			}
		}
		// The selected exception is an AppRuntimeException, so it propagates without a throws
		// clause.
		if (lastOriginalX != null) {
			throw lastOriginalX;
		}
	}

	@Override
	public void dumpCommunicatonStats(String m) {
		dumpCommunicatonStatsImpl("zcommStats_" + m);
	}

	/**
	 * Maps an exception to an outcome label. For network errors it uses the same responseCode test
	 * as the path string to tell connecting from downloading.
	 */
	private String getStatsTypeForX(Throwable x, CommonRequestPack r) {
		String res;
		if (x instanceof AppNetworkException) {
			if (r.r.responseCode == -1) {
				res = NET1_ERROR_CONNECTING;
			} else {
				res = NET2_ERROR_DOWNLOADING_DATA;
			}
			return res;
		}
		if (x instanceof AppServiceRequestFailed) {
			AppServiceRequestFailed sf;
			sf = (AppServiceRequestFailed) x;
			// Only these local error codes are retried on the next mode: the missing-header and
			// bad-response-code ranges, the JSON parse code, the not-an-image code and the two
			// external API codes. Every other service response code ends the attempts.
			if ((sf.getResponseCode() >= ServiceConstantsBase.LOCAL_SERVICE_ERROR__MISSING_TAXISTARS_HEADER_MIN && sf.getResponseCode() <= ServiceConstantsBase.LOCAL_SERVICE_ERROR__MISSING_TAXISTARS_HEADER_MAX) || (sf.getResponseCode() >= ServiceConstantsBase.LOCAL_SERVICE_ERROR__BAD_RESPONSE_CODE_MIN && sf.getResponseCode() <= ServiceConstantsBase.LOCAL_SERVICE_ERROR__BAD_RESPONSE_CODE_MAX) ||(sf.getResponseCode()==ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON) ||(sf.getResponseCode()==ServiceConstantsBase.LOCAL_SERVICE_ERROR__NOT_AN_IMAGE) || (sf.getResponseCode()==ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_API_OVER_QUERY_LIMIT) || (sf.getResponseCode()==ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_API_UNEXPECTED_RESPONSE)) {
				res = SERVICE2_RETRY;
			} else {
				res = SERVICE1_DONT_RETRY;
			}
			return res;
		}
		if (x instanceof AppUnauthorizedException) {
			res = UNAUTH;
			return res;
		}
		return OTHER;
	}

	/**
	 * The lock makes the read and the put a single step. A ConcurrentHashMap alone does not stop
	 * two concurrent increments of the same key from losing one.
	 */
	private static void incrementStats(String typX, boolean isRequestForOwnServer, int m) {
		int i;
		synchronized (stats) {
			String k;
			k = typX + "_" + isRequestForOwnServer + "_" + m;
			i = 0;
			if (stats.get(k) != null) {
				i = stats.get(k);
			}
			stats.put(k, i + 1);
		}
	}

	/**
	 * A key that was never incremented reads as zero.
	 */
	private static int getStats(String typX, boolean isRequestForOwnServer, int m) {
		String k;
		k = typX + "_" + isRequestForOwnServer + "_" + m;
		if (stats.get(k) != null) {
			return stats.get(k);
		}
		return 0;
	}

	/**
	 * Builds one line of counters for one own-server flag and mode. sumAll includes ALL, so the
	 * result is null only when nothing of that kind was ever counted. Example: 3 attempts, 2 ok
	 * and 1 net1 give "all: 3, ok: 2, net1: 1, net2: 0, …".
	 */
	public static String buildStatsDebug(boolean isRequestForOwnServer, int m) {
		String r;
		int x;
		int sumAll;
		x = getStats(ALL, isRequestForOwnServer, m);
		sumAll = x;
		r = "all: " + x;
		x = getStats(OK, isRequestForOwnServer, m);
		sumAll += x;
		r += ", ok: " + x;
		x = getStats(NET1_ERROR_CONNECTING, isRequestForOwnServer, m);
		sumAll += x;
		r += ", net1: " + x;
		x = getStats(NET2_ERROR_DOWNLOADING_DATA, isRequestForOwnServer, m);
		sumAll += x;
		r += ", net2: " + x;
		x = getStats(SERVICE2_RETRY, isRequestForOwnServer, m);
		sumAll += x;
		r += ", servicer: " + x;
		x = getStats(SERVICE1_DONT_RETRY, isRequestForOwnServer, m);
		sumAll += x;
		r += ", serviced: " + x;
		x = getStats(UNAUTH, isRequestForOwnServer, m);
		sumAll += x;
		r += ", unauth: " + x;
		x = getStats(OTHER, isRequestForOwnServer, m);
		sumAll += x;
		r += ", other: " + x;
		if (sumAll == 0) {
			r = null;
		}
		return r;
	}

	/**
	 * Does nothing unless the config flag is on. Holding the stats lock blocks incrementStats, so
	 * the up to ten lines (own server, then other hosts, five modes each) come from one snapshot.
	 */
	private static void dumpCommunicatonStatsImpl(String logChannel) {
		String v;
		if (!DevConstants.log_config_dumpCommunicatonStats) {
			return;
		}
		synchronized (stats) {
			v = buildStatsDebug(true, CommonRequestPack.CONN_HTTPS_DIRECT);
			if (v != null) {
				L.warn("[" + logChannel + "_s]  httpsd: " + v);
			}
			v = buildStatsDebug(true, CommonRequestPack.CONN_HTTPS_PROXY);
			if (v != null) {
				L.warn("[" + logChannel + "_s]  httpsp: " + v);
			}
			v = buildStatsDebug(true, CommonRequestPack.CONN_HTTP_DIRECT);
			if (v != null) {
				L.warn("[" + logChannel + "_s]  http_d: " + v);
			}
			v = buildStatsDebug(true, CommonRequestPack.CONN_HTTP_PROXY);
			if (v != null) {
				L.warn("[" + logChannel + "_s]  http_p: " + v);
			}
			v = buildStatsDebug(true, CommonRequestPack.CONN_DEFAULT);
			if (v != null) {
				L.warn("[" + logChannel + "_s] default: " + v);
			}
			v = buildStatsDebug(false, CommonRequestPack.CONN_HTTPS_DIRECT);
			if (v != null) {
				L.warn("[" + logChannel + "_o]  httpsd: " + v);
			}
			v = buildStatsDebug(false, CommonRequestPack.CONN_HTTPS_PROXY);
			if (v != null) {
				L.warn("[" + logChannel + "_o]  httpsp: " + v);
			}
			v = buildStatsDebug(false, CommonRequestPack.CONN_HTTP_DIRECT);
			if (v != null) {
				L.warn("[" + logChannel + "_o]  http_d: " + v);
			}
			v = buildStatsDebug(false, CommonRequestPack.CONN_HTTP_PROXY);
			if (v != null) {
				L.warn("[" + logChannel + "_o]  http_p: " + v);
			}
			v = buildStatsDebug(false, CommonRequestPack.CONN_DEFAULT);
			if (v != null) {
				L.warn("[" + logChannel + "_o] default: " + v);
			}
		}
	}

	/**
	 * Returns the caught exception instead of throwing it, so the caller's loop can classify it.
	 * Any other exception escapes, ending doProcessRequest without statistics or a summary.
	 */
	private AppRuntimeException executeForMode(CommonRequestPack r, int mi) {
		AppRuntimeException lastOriginalX;
		try {
			int mode;
			mode = r.allConnModes[mi];
			if (mode == CommonRequestPack.CONN_DEFAULT) {
				// default mode runs as https direct
				mode = CommonRequestPack.CONN_HTTPS_DIRECT;
			}
			if (mode == CommonRequestPack.CONN_HTTP_DIRECT) {
				// http direct runs as https direct
				mode = CommonRequestPack.CONN_HTTPS_DIRECT;
			}
			// After the remapping above, HTTP proxy is the only mode sent without enforced https.
			switch (mode) {
			case CommonRequestPack.CONN_HTTPS_DIRECT:
			case CommonRequestPack.CONN_HTTPS_PROXY:
				r.enforceHttps = true;
				break;
			default:
				r.enforceHttps = false;
			}
			switch (mode) {
			case CommonRequestPack.CONN_HTTPS_PROXY:
			case CommonRequestPack.CONN_HTTP_PROXY:
				r.useHTTPProxy = true;
				break;
			default:
				r.useHTTPProxy = false;
			}
			// A retry clears content left by the failed attempt before the same pack is reused.
			if (mi > 0) {
				r.resetContent();
			}
			super.doProcessRequest(r);
			lastOriginalX = null;
		} catch (AppNetworkException | AppServiceRequestFailed | AppUnauthorizedException x) {
			lastOriginalX = x;
		}
		return lastOriginalX;
	}

	/**
	 * Returns true only for an http URL when the configured server is one of two fixed names and
	 * the URL host is that name or its resolved IP. A malformed URL, or one without a host, makes
	 * host.equals throw; the exception is logged and the result is false.
	 */
	private boolean isHttpForTaxtstarsServer(String url, CommonRequestPack r) {
		URI uri;
		String scheme, host;
		boolean result;
		result = false;
		try {
			uri = new URI(url);
			scheme = uri.getScheme();
			host = uri.getHost();
			String configServerName;
			String configResolvedIP;
			configServerName = getConfigServerName();
			configResolvedIP = getConfigResolvedIP();
			if ("http".equals(scheme)) {
				if ("api2.ridehub.example".equals(configServerName) || "api.ridehub.example".equals(configServerName)) {
					if (host.equals(configServerName) || host.equals(configResolvedIP)) {
						result = true;
					}
				}
			}
		} catch (Throwable x) {
			L.warn("  ** x in isHttpForTaxtstarsServer [" + url + "]", x);
		}
		return result;
	}

	@Override
	protected void doProcessRequestImpl(CommonRequestPack r) throws IOException {
		long ts1, ts2, ts3;
		ts1 = DevConstants.dumpStartupStats ? SystemClock.elapsedRealtime() : 0;
		super.doProcessRequestImpl(r);
		try {
			if (r.dataPostProcessor != null) {
				ts2 = DevConstants.dumpStartupStats ? SystemClock.elapsedRealtime() : 0;
				r.dataPostProcessor.dataPostProcess(r);
				if (DevConstants.dumpStartupStats) {
					ts3 = SystemClock.elapsedRealtime();
					L.warn("net_request - dataPostProcess: " + (ts3 - ts2) + " millis, total: " + (ts3 - ts1) + " millis");
				}
			}
		} catch (AppServiceRequestFailed x) {
			logResponseError(getPrefixForException(x), "dataPostProcess", r);
			throw x;
		}
	}

	/**
	 * Codes not listed here fall back to "[xx_error_" followed by the code and "]".
	 */
	private static String getPrefixForException(AppServiceRequestFailed x) {
		String r;
		if (x.getResponseCode() == ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_PARSE_AS_JSON) {
			r = "[*json_decode_error]";
		} else if (x.getResponseCode() == ServiceConstantsBase.LOCAL_SERVICE_ERROR__NULL_OBJECT) {
			r = "[*null_object]";
		} else if (x.getResponseCode() == ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_API_OVER_QUERY_LIMIT) {
			r = "[*over_query_limit]";
		} else if (x.getResponseCode() == ServiceConstantsBase.LOCAL_SERVICE_ERROR__GOOGLE_API_UNEXPECTED_RESPONSE) {
			r = "[*unexpected_response]";
		} else if (x.getResponseCode() == ServiceConstantsBase.LOCAL_SERVICE_ERROR__NOT_AN_IMAGE) {
			r = "[*not_an_image]";
		} else {
			r = "[xx_error_" + x.getResponseCode() + "]";
		}
		return r;
	}

	/**
	 * The flag flips at most once per process. Later calls, including the one from each
	 * constructor, return right after the locked check.
	 */
	public static void installOwnCertificate() {
		try {
			synchronized (ownCertificateInstalledLock) {
				if (!ownCertificateInstalled) {
					ownCertificateInstalled = true;
				} else {
					return;
				}
			}
		} catch (Throwable x) {
			L.warn("  x in installOwnCertificate", x);
		}
	}
}
