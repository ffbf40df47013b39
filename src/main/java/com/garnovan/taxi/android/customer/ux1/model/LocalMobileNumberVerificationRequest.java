/*
 * Immutable phone verification request of two kinds. A registration request carries a country code
 * and number with an empty code. A confirmation request reuses the country code and number from an
 * earlier verification response and adds the code the user typed.
 */
package com.garnovan.taxi.android.customer.ux1.model;

public class LocalMobileNumberVerificationRequest {
	public static final int TYPE_REGISTRATION = 2114;
	public static final int TYPE_CONFIRMATION = 2115;
	
	public final int type;
	public final String countryCode;
	public final String phoneNumber;
	public final String verificationCode;
	
	/**
	 * Taking the number from the response means the confirmation targets the same number the
	 * server answered for.
	 */
	public static LocalMobileNumberVerificationRequest createConfirmationRequest(LocalMobileNumberVerificationResponse vr, String userInputCode) {
		return new LocalMobileNumberVerificationRequest(TYPE_CONFIRMATION, vr.countryCode, vr.phoneNumber, userInputCode);
	}
	
	public static LocalMobileNumberVerificationRequest createRegistrationRequest(String countryCode, String phoneNumber) {
		return new LocalMobileNumberVerificationRequest(TYPE_REGISTRATION, countryCode, phoneNumber, "");
	}

	public LocalMobileNumberVerificationRequest(int type, String countryCode, String phoneNumber, String verificationCode) {
		this.type = type;
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.verificationCode = verificationCode;
	}
}
