/*
 * Wraps a server verification response in immutable fields and fills in defaults for missing
 * values: a code length of 6, and the server-error code when no error code is given. The two
 * predicates compare errorCode with the server's success and already-verified constants.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.client.CustomerVerificationResponse;

public class LocalMobileNumberVerificationResponse {
	public final String countryCode;
	public final String phoneNumber;
	public final int verificationCodeLength; 
	public final int errorCode;
	
	@Override
	public String toString() {
		return "LocalMobileNumberVerificationResponse [countryCode: " + countryCode + ", phoneNumber: " + phoneNumber
				+ ", verificationCodeLength: " + verificationCodeLength + ", errorCode: " + errorCode + "]";
	}

	public boolean isAlreadyVerifiedForThisUser() {
		return errorCode == CustomerVerificationResponse.ALREADY_VERIFIED_FROM_SAME_CUSTOMER;
	}

	public boolean isSuccessfullRegistration() {
		return errorCode == CustomerVerificationResponse.SUCCESS;
	}
	
	public LocalMobileNumberVerificationResponse(CustomerVerificationResponse cvr) {
		// Concatenating with "" converts the values to strings, so a null country code or number
		// becomes the text "null" rather than a null field.
		this.countryCode = "" + cvr.getCountryCode();
		this.phoneNumber = "" + cvr.getPhoneNumber();
		this.verificationCodeLength = cvr.getVerificationCodeLength() != null ? cvr.getVerificationCodeLength() : 6;
		// A missing error code counts as a server error, so neither predicate returns true.
		this.errorCode = cvr.getErrCode() != null ? cvr.getErrCode() : CustomerVerificationResponse.SERVER_ERROR;
	}
}
