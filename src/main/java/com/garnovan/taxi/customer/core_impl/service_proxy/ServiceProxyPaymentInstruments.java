/*
 * Manages stored payment instruments: vendor discovery, registration URL, top-up, listing, default
 * selection and deactivation, all sent as GET requests under customer/payment/. Discovery and
 * registration use scopeCustomer true, and the other calls use false. Registration and listing
 * results are wrapped in local model objects, and top-up returns the raw bean as an Object.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.services.mappmodel.client.PINDiscoveryListBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINInfoListBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINPaymentBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINRegistrationBean;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentRegistrationInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentRegistrationRequestParams;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentTopupParams;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;

import java.io.IOException;

public class ServiceProxyPaymentInstruments extends ServiceProxyAccountReport {

	/**
	 * Declared again here because the parent's constant of the same name is private.
	 */
	private static final String PAYMENT_URL = "customer/payment/";

	public PINDiscoveryListBean getPaymentInstrumentVendors() {
		final String url = PAYMENT_URL + "instrument/discovery";
		return processRequest(url, RequestMethod.GET, null, PINDiscoveryListBean.class, null, true);
	}

	public LocalPaymentInstrumentRegistrationInfo getPaymentInstrumentRegisterUrl(LocalPaymentInstrumentRegistrationRequestParams params) {
		// The instance id, language and user type are copied from params into the query, and the
		// returned PINRegistrationBean is wrapped in LocalPaymentInstrumentRegistrationInfo.
		String url = PAYMENT_URL + "instrument/registration/url?paymentInstanceID=" + params.paymentInstanceID + "&lang=" + params.epaybg_lang + "&utype=" + params.epaybg_utype;
		PINRegistrationBean data = processRequest(url, RequestMethod.GET, null, PINRegistrationBean.class, null, true);
		return new LocalPaymentInstrumentRegistrationInfo(data);
	}

	public Object doTopupFromPaymentInstrument(LocalPaymentInstrumentTopupParams p) {
		// The instrument id and amount are appended in their string forms. The response is logged
		// at warn level, with its vendor error when it is non-null, and returned as an Object.
		String url = PAYMENT_URL + "instrument/topup?pinID=" + p.id + "&amount=" + p.amount;
		PINPaymentBean res = processRequest(url, RequestMethod.GET, null, PINPaymentBean.class, null, false);
		if (res == null) {
			L.warn(" [z_doTopup] res: " + res);
		} else {
			L.warn(" [z_doTopup] res: " + res + " / " + res.getVendorError());
		}
		return res;
	}

	public LocalPaymentInstrumentsSummary getPaymentInstrumentsSummary() {
		final String url = PAYMENT_URL + "instrument/getAll";
		PINInfoListBean data = processRequest(url, RequestMethod.GET, null, PINInfoListBean.class, null, false);
		// A null response is replaced by an empty PINInfoListBean, so
		// LocalPaymentInstrumentsSummary is never built from null.
		if (data == null) {
			data = new PINInfoListBean();
		}
		return new LocalPaymentInstrumentsSummary(data);
	}

	public void selectDefaultPaymentInstrument(String pinId) {
		// No result class is requested and nothing is returned, so a failure shows only as an
		// exception from processRequest.
		final String url = PAYMENT_URL + "instrument/default?pinID=" + urlEncode(pinId);
		processRequest(url, RequestMethod.GET, null, null, null, false);
	}

	public void removePaymentInstrument(String pinId) {
		// Deactivation follows the same pattern as default selection, with the id URL-encoded into
		// the query.
		final String url = PAYMENT_URL + "instrument/deactivate?pinID=" + urlEncode(pinId);
		processRequest(url, RequestMethod.GET, null, null, null, false);
	}

	private void randomInject() {
		if (UC.randomInt(2) == 0) {
			throw new AppNetworkException(new IOException("dummy"));
		}
	}
}
