package com.garnovan.easytaxi.services.mappmodel;

/**
 * Result of a registration call; reasonEx is the result code ("OK", "ALREADY_REGISTERED", ...).
 */
public class ResponseBean {
	private String response;
	private String reasonEx;

	public String getReasonEx() {
		return reasonEx;
	}

	public String getResponse() {
		return response;
	}

	@Override
	public String toString() {
		return "ResponseBean [response=" + response + ", reasonEx=" + reasonEx + "]";
	}
}
