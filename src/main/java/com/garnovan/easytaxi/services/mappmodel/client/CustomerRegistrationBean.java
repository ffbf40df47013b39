/*
 * Carries the five registration fields, filled only through setters; toString prints every field
 * except the password.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

/**
 * Self-registration request; promoCode is the distributor code of the new account.
 */
public class CustomerRegistrationBean {
	private String email;
	private String password;
	private String promoCode;
	private String firstName;
	private String lastName;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	/**
	 * The password is left out.
	 */
	@Override
	public String toString() {
		return "CustomerRegistrationBean [email=" + email + ", promoCode=" + promoCode + ", firstName=" + firstName
				+ ", lastName=" + lastName + "]";
	}
}
