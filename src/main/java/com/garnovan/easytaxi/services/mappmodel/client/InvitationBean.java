/*
 * Holds one email address, set by setEmail and shown by toString.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class InvitationBean {
	private String email;

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return "InvitationBean [email=" + email + "]";
	}
}
