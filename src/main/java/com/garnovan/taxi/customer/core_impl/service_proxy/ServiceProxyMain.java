/*
 * Adds app-level calls: version check, session establishment, OAuth and self registration,
 * password reset, geocoding, and requests to absolute URLs. Most calls go through processRequest
 * with relative paths. processXRequestAbsoluteURL builds a ServerRequest directly, so it skips the
 * API base and the random and device-id parameters, but it still checks the upgrade flag after
 * performing the request. The class is abstract, so only subclasses are instantiated.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.api_impl.net.ServerRequest;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.MSolrBean;
import com.garnovan.easytaxi.services.mappmodel.ResponseBean;
import com.garnovan.easytaxi.services.mappmodel.SingleValueBean;
import com.garnovan.easytaxi.services.mappmodel.client.AppVersionBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerRegistrationBean;
import com.garnovan.easytaxi.services.mappmodel.client.OAuthCustomerRegistrationBean;
import com.garnovan.easytaxi.services.mappmodel.client.OAuthPasswordBean;
import com.garnovan.taxi.customer.core_impl.model.LocalAppVersionBean;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

abstract public class ServiceProxyMain extends ServiceProxyVoice {

	public LocalAppVersionBean getVersionInfo(String pkg) {
		// The package name is URL-encoded into the query, and the returned bean is wrapped in
		// LocalAppVersionBean.
		AppVersionBean data = processRequest("registration/customer/version?pkg=" + urlEncode(pkg), RequestMethod.GET, null, AppVersionBean.class, null, true);
		return new LocalAppVersionBean(data);
	}

	public void executeFirstSessionEstablishmentRequest() {
		// Uses the four-argument overload, so it asks for no result class, no cache key and
		// scopeCustomer false.
		processRequest("_internal_first_session_establshment_request_", RequestMethod.GET, null, null);
	}

	public void callAnyAPIToResestablishSession() {
		SingleValueBean response = processRequest("customer/profile/check_session", RequestMethod.GET, null, SingleValueBean.class, null, true);
	}

	/**
	 * Sends the token and provider in a PUT body and returns only the single value from the
	 * server's response.
	 */
	public String getPasswordByEIToken(String token, String provider) {
		OAuthPasswordBean bean2send = new OAuthPasswordBean();
		bean2send.setToken(token);
		bean2send.setProvider(provider);

		SingleValueBean response = processRequest("registration/customer_oauth/get_pass", RequestMethod.PUT, bean2send, SingleValueBean.class, null, true);

		return response.getValue();
	}

	public ResponseBean proxiOAuthRegistration(OAuthCustomerRegistrationBean bean2send) {
		return processRequest("registration/oath", RequestMethod.PUT, bean2send, ResponseBean.class, null, true);
	}

	public void proxiResetPassword(SingleValueBean param) {
		// The SingleValueBean goes as the PUT body, and no result is read back.
		processRequest("registration/reset/customer", RequestMethod.PUT, param, null);
	}

	public ResponseBean proxiCheckDistributorRegistrationState(String invitationKey) {
		return processRequest("registration/self/invitation/" + urlEncode(invitationKey), RequestMethod.GET, null, ResponseBean.class, null, true);
	}

	public ResponseBean proxiRegisterTaxistarsAccount(CustomerRegistrationBean bean2send) {
		return processRequest("registration/self", RequestMethod.PUT, bean2send, ResponseBean.class, null, true);
	}

	protected <TRequest, TResult> TResult processXRequestAbsoluteURL(String url, RequestMethod methodType, Class<TResult> requiredResult) {
		return processXRequestAbsoluteURL(url, methodType, requiredResult, false);
	}

	/**
	 * Same request with retry_via_proxy set, which limits the connection modes to
	 * MODE_HTTP_DIRECT_ONLY unless the gateway-prefix check below overrides it.
	 */
	protected <TRequest, TResult> TResult processXRequestAbsoluteURL_retry_via_proxy(String url, RequestMethod methodType, Class<TResult> requiredResult) {
		return processXRequestAbsoluteURL(url, methodType, requiredResult, true);
	}

	/**
	 * The URL is used exactly as given, with no request body. The request is marked to use the
	 * server's own protocol and to throw a 9xxx error on any non-2xx response. The gateway-prefix
	 * check runs after the retry setting, so URLs under that prefix always get HTTPS-and-HTTP
	 * direct modes, whatever retry_via_proxy says.
	 */
	protected <TRequest, TResult> TResult processXRequestAbsoluteURL(String url, RequestMethod methodType, Class<TResult> requiredResult, boolean retry_via_proxy) {
		ServerRequest<TRequest> request = new ServerRequest<TRequest>(comm, url, methodType, null, false, false, null, false);
		CommonRequestPack commonRequestPack = request.getCommonRequestPack();
		commonRequestPack.ownServerProtocol = true;
		commonRequestPack.throwError9xxxIfResponseIsNot2yy = true;
		if (retry_via_proxy) {
			commonRequestPack.allConnModes = CommonRequestPack.MODE_HTTP_DIRECT_ONLY;
		}
		if (url.startsWith("https://gateway.example/ac/")) {
			commonRequestPack.allConnModes = CommonRequestPack.MODE_HTTPS_DIRECT_AND_HTTP_DIRECT;
		}

		TResult response = request.perform(requiredResult);

		if (DevConstants.globalFlagDetectedNeedUpgrade) {
			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__APP_UPGRADE_REQUIRED, "App version too old");
		}

		return response;
	}

	public MSolrBean proxyReverseGeocoding(double latitude, double longitude) {
		// Coordinates are appended in Java's double-to-string form, so 42.7 becomes "42.7". Both
		// geocoding calls use scopeCustomer false.
		return processRequest("solr/customer/revgeocoding?latitude=" + latitude + "&longitude=" + longitude, RequestMethod.GET, null, MSolrBean.class);
	}

	public MSolrBean[] proxyGeocoding(String search, int areaId) {
		String url = "solr/customer/geocoding?search=" + urlEncode(search);
		// areaServiceID is sent only for positive ids, so 0 or a negative id leaves out the area
		// filter.
		if (areaId > 0){
			url+= "&areaServiceID="+areaId;
		}
		return processRequest(url, RequestMethod.GET, null, MSolrBean[].class);
	}

}
