/*
 * Carries the data for registering a customer through an external login: token, provider name,
 * phone number, promo code and tracking code, along with string constants naming the providers.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class OAuthCustomerRegistrationBean {

	/**
	 * Constants for the various OAuth providers
	 */
	public static final transient String PROVIDER_FACEBOOK = "facebook";
	/**
	 * Static fields belong to the class rather than to an instance, so they are never written out
	 * with an instance's fields whether or not they are marked transient.
	 */
	public static final transient String PROVIDER_FOURSQUARE = "foursquare";
	public static final transient String PROVIDER_GOOGLE = "google";
	public static final transient String PROVIDER_GOOGLE_PLUS = "google+";
	public static final transient String PROVIDER_GOOGLE_TOKENID = "googleTokenId";
	public static final transient String PROVIDER_LINKEDIN = "linkedin";
	public static final transient String PROVIDER_TWITTER = "twitter";

	private String token;
	/**
	 * provider is a plain string; its setter accepts any value, including ones outside the
	 * constants above, and this class does no check against them.
	 */
	private String provider;
	private String phoneNumber;
	private String promoCode;
	private String trackingCode;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public String getProvider() {
		return provider;
	}

	public String getToken() {
		return token;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTrackingCode(String trackingCode) {
		this.trackingCode = trackingCode;
	}

	@Override
	public String toString() {
		return "OAuthCustomerRegistrationBean [token=" + token + ", provider="
				+ provider + ", phoneNumber=" + phoneNumber + ", promoCode="
				+ promoCode + ", trackingCode=" + trackingCode + "]";
	}

}
