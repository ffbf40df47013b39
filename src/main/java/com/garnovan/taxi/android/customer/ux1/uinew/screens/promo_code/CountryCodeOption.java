/*
 * Immutable pair of a country dialing code and its display name.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

public class CountryCodeOption {
	public final String countryCode;
	public final String countryName;

	public CountryCodeOption(String code, String name) {
		this.countryCode = code;
		this.countryName = name;
	}
}
