package com.garnovan.easytaxi.services.mappmodel.client;

/**
 * Where to register a payment instrument: the page url and the registration key.
 */
public class PINRegistrationBean {
	private String key;
	private String url;

	public String getKey() {
		return key;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "PINRegistrationBean [key=" + key + ", url=" + url + "]";
	}
}
