/*
 * Exception for a failed service response that holds the status code, the status message and an
 * optional extra error message. An optional prefix string is split on its first '|' into a code
 * and a browser redirect URL. The constructor builds the message from these values and uses the
 * two static extract helpers for the split.
 */
package com.garnovan.core.lib.api.exceptions;

public class AppServiceRequestFailed extends AppRuntimeException {
	private static final long serialVersionUID = 1L;
	private int responseCode;
	private String responseMessage;
	public AppServiceRequestFailed(int responseCode, String responseMessage) {
		// Prefix, redirect URL and extra message stay null, so the message starts directly with
		// service_request_failed.
		this(null, responseCode, responseMessage, null);
	}
	public AppServiceRequestFailed(String prefixAndUrl, int responseCode, String responseMessage, String xappErrorMessage) {
		super((prefixAndUrl == null ? "" : (extractPrefixCode(prefixAndUrl) + " "))
				+ "service_request_failed (responseCode: " + responseCode + ", responseMessage: " + responseMessage + ")");
		this.exPrefix = extractPrefixCode(prefixAndUrl);
		this.browserUrl = extractBrowserUrl(prefixAndUrl);
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
		this.xappErrorMessage = xappErrorMessage;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public String getResponseMessage() {
		return responseMessage;
	}
	private String xappErrorMessage;
	public String getXappErrorMessage(){
		return xappErrorMessage;
	}
	public String getBrowserUrlForHttpRedirect() {
		return browserUrl;
	}
	/**
	 * Returns the text before the first '|', or the whole string when there is none; null stays
	 * null. For example, "A|B" gives "A".
	 */
	public static String extractPrefixCode(String x) {
		if (x == null)
			return x;
		int l = x.indexOf("|");
		if (l == -1)
			return x;
		return x.substring(0, l);
	}
	/**
	 * Returns the text after the first '|', or null when there is no '|' or the input is null. For
	 * example, "A|B" gives "B" and "A" gives null.
	 */
	public static String extractBrowserUrl(String x) {
		if (x == null)
			return x;
		int l = x.indexOf("|");
		if (l == -1)
			return null;
		return x.substring(l + 1);
	}
	public final String exPrefix;
	public final String browserUrl;
}
