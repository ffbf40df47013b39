/*
 * Holds the communicator and config provider shared by the service proxies and turns a relative
 * path into a performed ServerRequest. processRequest puts the API base in front of the path and
 * appends a random taxistars_random value and the URL-encoded device id. It then performs the
 * request with the given method, body and result class. setComm and setConfigProvider must be
 * called before any request, because processRequest and setCredentials dereference these fields.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.api.IConfigProvider;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.api_impl.net.ServerRequest;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class ServiceProxyBase {

	protected ICommunicator comm;
	protected IConfigProvider configProvider;

	public void setComm(ICommunicator comm) {
		this.comm = comm;
	}

	public void setConfigProvider(IConfigProvider configProvider) {
		this.configProvider = configProvider;
	}

	public void setCredentials(String username, String password, String oauthToken) {
		comm.setCredentials(username, password, oauthToken);
	}

	/**
	 * The shorter overloads default to no cache-control key and scopeCustomer false.
	 */
	protected <TRequest, TResult> TResult processRequest(String urlPart, RequestMethod methodType, TRequest bean2send, Class<TResult> requiredResult) {
		return processRequest(urlPart, methodType, bean2send, requiredResult, null, false);
	}

	protected <TRequest, TResult> TResult processRequest(String urlPart, RequestMethod methodType, TRequest bean2send, Class<TResult> requiredResult, String cacheControlKey) {
		return processRequest(urlPart, methodType, bean2send, requiredResult, cacheControlKey, false);
	}

	/**
	 * Example: "customer/profile/check_session" has no "?", so it gets
	 * "?taxistars_random=<value>&did=...". A path that already has a query, such as
	 * "...?currency=", gets "&taxistars_random=..." instead. The did parameter can always use "&"
	 * because a query exists by then.
	 */
	protected <TRequest, TResult> TResult processRequest(String urlPart, RequestMethod methodType, TRequest bean2send, Class<TResult> requiredResult, String cacheControlKey,
			boolean scopeCustomer) {
		String url = configProvider.getApiBase() + urlPart;
		final String param1 = "taxistars_random";
		final String val1 = "" + (100000 + UC.randomInt(900000));
		if (url.indexOf("?") == -1) {
			url += "?" + param1 + "=" + val1;
		} else {
			url += "&" + param1 + "=" + val1;
		}

		final String param2 = "did";
		final String val2 = getDeviceId();
		url += "&" + param2 + "=" + urlEncode(val2);

		ServerRequest<TRequest> request = new ServerRequest<TRequest>(comm, url, methodType, bean2send, true, false, cacheControlKey, scopeCustomer);
		TResult response = request.perform(requiredResult);

		// The flag is checked after perform, so even a successful response is discarded while the
		// flag is set.
		if (DevConstants.globalFlagDetectedNeedUpgrade) {
			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__APP_UPGRADE_REQUIRED, "App version too old");
		}

		return response;
	}

	/**
	 * The GET shortcut uses scopeCustomer true, unlike the shorter processRequest overloads.
	 */
	protected <TRequest, TResult> TResult processGetRequest(String urlPart, Class<TResult> requiredResult) {
		return processRequest(urlPart, RequestMethod.GET, null, requiredResult, null, true);
	}

	/**
	 * Encodes as UTF-8 form data. An UnsupportedEncodingException is logged and rethrown
	 * unchecked, so callers never handle a checked exception.
	 */
	protected static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			L.warn("UnsupportedEncodingException in urlEncode", e);
			throw new RuntimeException("UnsupportedEncodingException");
		}
	}

	/**
	 * Sent as the did parameter on every processRequest call. It returns a fixed string unless a
	 * subclass overrides it.
	 */
	protected String getDeviceId() {
		return "N/A";
	}

}
