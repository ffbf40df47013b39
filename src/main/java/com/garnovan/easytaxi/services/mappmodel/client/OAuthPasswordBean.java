package com.garnovan.easytaxi.services.mappmodel.client;

/**
 * Asks for the internal password of an account registered through an OAuth provider.
 */
public class OAuthPasswordBean {
	private String token;
	private String provider;

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "OAuthPasswordBean [provider=" + provider + "]";
	}
}
