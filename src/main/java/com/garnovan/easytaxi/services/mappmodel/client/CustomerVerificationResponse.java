/*
 * Result of a phone verification step: a numeric code plus the country code, phone number and
 * verification code length it refers to. The constants give the code values. Because errCode is a
 * boxed Integer, callers should compare it with equals, since == on Integer values outside the
 * small cached range compares references.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class CustomerVerificationResponse {
	/**
	 * The first five values match standard HTTP status numbers, while 901 to 904 fall outside that
	 * range.
	 */
	public static final Integer SUCCESS = 200;
	public static final Integer ALREADY_VERIFIED_FROM_SAME_CUSTOMER = 304;
	public static final Integer ALREADY_VERIFIED_FROM_OTHER_CUSTOMER = 409;
	public static final Integer NOT_ENOUGH_INFO = 400;
	public static final Integer SERVER_ERROR = 500;
	public static final Integer SMS_FAILED = 901;
	public static final Integer VERIFICATION_CODE_NOT_MATCHING = 902;
	public static final Integer VERIFICATION_CODE_NOT_FOUND = 903;
	public static final Integer INVALID_PHONE_NUMBER = 904;
	
	
	private Integer errCode;
	private String countryCode;
	private String phoneNumber;
	private Integer verificationCodeLength;

	
	
	public CustomerVerificationResponse() {
		
	}
	
	/**
	 * The arguments come in the order errCode, countryCode, phoneNumber, verificationCodeLength;
	 * the two Strings are easy to swap without a compile error.
	 */
	public CustomerVerificationResponse( Integer errCode, String countryCode, String phoneNumber, Integer verificationCodeLength) {
		this.errCode = errCode;		
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.verificationCodeLength = verificationCodeLength;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public Integer getErrCode() {
		return errCode;
	}


	public String getPhoneNumber() {
		return phoneNumber;
	}

	public Integer getVerificationCodeLength() {
		return verificationCodeLength;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}



	public void setErrCode(Integer errCode) {
		this.errCode = errCode;
	}


	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setVerificationCodeLength(Integer verificationCodeLength) {
		this.verificationCodeLength = verificationCodeLength;
	}

}
