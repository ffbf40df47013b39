/*
 * Mutable description of one request. Callers fill the public fields (URL, method, headers, post
 * data, connection modes, flags), and the paired CommonResponsePack in r holds the results. Every
 * constructor chains to the no-argument one, so each pack gets a response object and a sequential
 * packId from a class-wide counter. resetContent installs a fresh response while keeping packId.
 * getPackId and getShortDebugInfo combine the ids and state of both objects into log text.
 */
package com.garnovan.core.lib.api.net;

public class CommonRequestPack{

	// Connection Modes
	public static final int CONN_DEFAULT = 1920;

	public static final int CONN_HTTPS_DIRECT = 1921;

	public static final int CONN_HTTPS_PROXY = 1922;

	public static final int CONN_HTTP_DIRECT = 1923;

	public static final int CONN_HTTP_PROXY = 1924;

	// Predefined connection modes
	public static final int[] MODE_DEFAULT_ONLY = {CONN_DEFAULT};

	public static final int[] MODE_HTTP_DIRECT_ONLY = {CONN_HTTP_DIRECT};

	public static final int[] MODE_HTTP_PROXY_ONLY = {CONN_HTTP_PROXY};

	/**
	 * Each mode array lists CONN_ codes in a fixed order. Here the direct code comes before the
	 * proxy code, and the combined sets put HTTPS codes before HTTP ones.
	 */
	public static final int[] MODE_HTTP_DIRECT_AND_PROXY = {(CONN_HTTP_DIRECT), (CONN_HTTP_PROXY)};

	public static final int[] MODE_HTTPS_DIRECT_ONLY = {(CONN_HTTPS_DIRECT)};

	public static final int[] MODE_HTTPS_DIRECT_AND_HTTP_DIRECT = {(CONN_HTTPS_DIRECT), (CONN_HTTP_DIRECT)};

	public static final int[] MODE_TAXISTARS_HTTPS_ALL = {(CONN_HTTPS_DIRECT), (CONN_HTTPS_PROXY), (CONN_HTTP_DIRECT), (CONN_HTTP_PROXY)};

	// REQUEST DATA Section
	/**
	 * String or null
	 */
	public String originalUrl;

	/**
	 * URL used during request
	 */
	public String url;

	public RequestProperties[] requestPropertiesForSet;

	public RequestProperties[] requestPropertiesForAdd;

	public boolean responseIsText;

	public String responseContentEncoding;

	public boolean disableSuffix_extra_req;

	public boolean isRequestForOwnServer;

	public boolean ownServerProtocol;

	public boolean requiresOmgSession;

	public boolean requiresTaxistarsHeader;

	public boolean enforceHttps;

	public boolean logWarnings = true;

	public boolean doFollowRedirects = false;

	public boolean allow3xxRedirect = false;

	public RequestMethod requestMethod;

	public byte[] postData;

	public String postDataString;

	public String basicAuthUsername;

	public String basicAuthPassword;

	public int[] allConnModes;

	public boolean useHTTPProxy;

	public int connMode;

	public boolean hack_internalLoginSeqRequestAfterSessionToken;

	public boolean internalWarningsUpload;

	public boolean isMapTileRequest;

	public String tmpCommunicationPhase;

	public String errorChannel;

	public boolean logOnlySummaryForResponse;

	public IDataPostProcessor dataPostProcessor;

	public boolean resetSessionCookie;

	public boolean throwError9xxxIfResponseIsNot2yy;

	// Shortcuts

	public void setRequestProperties(RequestProperties... x) {
		// Replaces requestPropertiesForSet and leaves requestPropertiesForAdd untouched; calling
		// it with no arguments stores an empty array.
		this.requestPropertiesForSet = x;
	}

	public void setResponseIsText(String charset) {
		this.responseIsText = true;
		this.responseContentEncoding = charset;
	}

	public CommonRequestPack() {
		super();
		this.r = new CommonResponsePack();
		this.packId = static_packIdCounter++;
	}

	public CommonRequestPack(String url) {
		this();
		this.originalUrl = url;
	}

	public CommonRequestPack(String url, RequestMethod method) {
		this();
		this.originalUrl = url;
		this.requestMethod = method;
	}

	// packId stays unchanged, only the response part is replaced
	public synchronized void resetContent(){
		// Counts the reset and installs a new CommonResponsePack, which takes a new response id.
		// The method is synchronized, so concurrent resets are each counted.
		this.resetCounter++;
		this.r = new CommonResponsePack();
	}

	// RESPONSE DATA Section
	public CommonResponsePack r;

	// ID / debug section
	private static int static_packIdCounter;

	private final int packId;

	public int resetCounter;

	public String getPackId() {
		// For example, response id 7, packId 3 and one reset give "7 (3 / 1)".
		return r.getPackId() + " (" + packId + " / " + resetCounter + ")";
	}

	public String getShortDebugInfo() {
		String resultString = "[" + getPackId() + "]";
		// The two flags pick the label: both give " sproxy: ", enforceHttps alone gives " sdirect:
		// ", useHTTPProxy alone gives " proxy: ", and neither gives " direct: ".
		resultString += enforceHttps ? (useHTTPProxy ? " sproxy: " : " sdirect: ") : (useHTTPProxy ? " proxy: " : " direct: ");
		resultString += requestMethod + " " + url;

		// -1 is the response pack's initial code, so the status is shown only after a code has
		// been stored.
		if (r.responseCode != -1) {
			resultString += ", responseCode: " + r.responseCode + " / " + r.responseMessage;
		}
		if (r.responseHeader_Location != null) {
			resultString += ", new loc: " + r.responseHeader_Location;
		}
		// Adds the post-download URL only when its text differs from the request url.
		if ((r.tmp_url_after_download != null) && (!url.equals("" + r.tmp_url_after_download))) {
			resultString += ", new url: " + r.tmp_url_after_download;
		}
		return resultString;
	}
}
