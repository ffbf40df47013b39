/*
 * Carries three values as final fields for a payment-instrument registration request: a language
 * string, a user type number and a payment instance id.
 */
package com.garnovan.taxi.customer.core_impl.model;

public class LocalPaymentInstrumentRegistrationRequestParams {

	public final String epaybg_lang;
	public final int epaybg_utype;
	public final int paymentInstanceID;

	public LocalPaymentInstrumentRegistrationRequestParams(String epaybg_lang, int epaybg_utype, int paymentInstanceID) {
		this.epaybg_lang = epaybg_lang;
		this.epaybg_utype = epaybg_utype;
		this.paymentInstanceID = paymentInstanceID;
	}

}
