/*
 * Builds the customer account calls: voucher redemption, balance and non-trip transaction reports,
 * and referral-code registration. Each one is a URL path relative to the API base and goes to
 * processRequest or processGetRequest, which add the common query parameters and perform the
 * request. Every call here passes scopeCustomer as true. Callers get the server bean back, except
 * for the balance, which comes wrapped in a LocalAccountBalanceInfo.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.easytaxi.services.mappmodel.client.RefCodeRegistrationResponse;
import com.garnovan.easytaxi.services.mappmodel.client.VoucherUsageBean;
import com.garnovan.easytaxi.services.mappmodel.client.v2.AccountBalanceBeanV2;
import com.garnovan.easytaxi.services.mappmodel.client.v2.TransactionBean;
import com.garnovan.taxi.customer.core_impl.model.LocalAccountBalanceInfo;

public class ServiceProxyAccountReport extends ServiceProxyReportDrivers {

	private static final String VOUCHER_URL = "customer/voucher_usage/";

	private static final String PAYMENT_URL = "customer/payment/";

	/**
	 * Overload that keeps the standard voucher restrictions by passing false.
	 */
	public VoucherUsageBean proxiRegisterVoucher(String vouchercode) {
		return proxiRegisterVoucher(vouchercode, false);
	}

	/**
	 * Sends a PUT with no body, with the voucher code URL-encoded into the path, so "A B" becomes
	 * "A+B". When dontEnforceRestrictions is true, the query string is started here, and
	 * processRequest then adds its own parameters with "&".
	 */
	public VoucherUsageBean proxiRegisterVoucher(String vouchercode, boolean dontEnforceRestrictions) {
		String url = VOUCHER_URL + urlEncode(vouchercode);
		if (dontEnforceRestrictions) {
			url += "?" + "dont_enforce_standard_restrictions" + "=" + "true";
		}
		return processRequest(url, RequestMethod.PUT, null, VoucherUsageBean.class, null, true);
	}

	public LocalAccountBalanceInfo proxiGetAccountBalance() {
		// The returned bean is wrapped in LocalAccountBalanceInfo before it reaches the caller.
		AccountBalanceBeanV2 data = processRequest(PAYMENT_URL + "reports/v2/balance" + "?currency=", RequestMethod.GET, null, AccountBalanceBeanV2.class, null, true);
		return new LocalAccountBalanceInfo(data);
	}

	/**
	 * The from and to values are written into the query as plain decimal longs.
	 */
	public TransactionBean[] proxiGetTransactionReport(long fromDateUnix, long toDateUnix) {
		return processRequest(PAYMENT_URL + "reports/v2/all_non_trip/transactions" + "?fromDate=" + fromDateUnix + "&toDate=" + toDateUnix + "&currency=", RequestMethod.GET, null, TransactionBean[].class, null, true);
	}

	/**
	 * Same endpoint as the date-range report, but it selects with a count parameter instead of
	 * fromDate and toDate.
	 */
	public TransactionBean[] proxiGetTransactionReportByLastCount(int lastCount) {
		return processRequest(PAYMENT_URL + "reports/v2/all_non_trip/transactions" + "?count=" + lastCount + "&currency=", RequestMethod.GET, null, TransactionBean[].class, null, true);
	}

	public RefCodeRegistrationResponse registerReferrerCode(String codeFromInput, String codeFromUrl) {
		// Both codes are URL-encoded and sent as a GET through processGetRequest.
		String secondParameter = "customer/invitation/referral?referralCode=" + urlEncode(codeFromInput) + "&promoCode=" + urlEncode(codeFromUrl);

		return processGetRequest(secondParameter, RefCodeRegistrationResponse.class);
	}

	/**
	 * Differs from registerReferrerCode only by the extra validate_code_only=true parameter.
	 */
	public RefCodeRegistrationResponse verifyReferrerCode(String codeFromInput, String codeFromUrl) {
		String secondParameter = "customer/invitation/referral?referralCode=" + urlEncode(codeFromInput) + "&promoCode=" + urlEncode(codeFromUrl) //
				+ "&" + "validate_code_only" + "=" + urlEncode("true");

		return processGetRequest(secondParameter, RefCodeRegistrationResponse.class);
	}

}
