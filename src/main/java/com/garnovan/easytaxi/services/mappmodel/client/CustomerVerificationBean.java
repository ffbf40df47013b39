/*
 * Holds two verification flags, one for the phone and one for the card, both false unless the
 * two-argument constructor or the setters change them.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class CustomerVerificationBean {
	
	private boolean phoneVerified = false;
	private boolean cardVerified = false;

	
	public CustomerVerificationBean() {
		
	}
	
	/**
	 * The arguments are phone first, then card; because both are boolean, swapping them compiles
	 * and silently inverts the flags.
	 */
	public CustomerVerificationBean(boolean phoneVerified, boolean cardVerified) {
		this.phoneVerified = phoneVerified;
		this.cardVerified = cardVerified;
	}


	public boolean isCardVerified() {
		return cardVerified;
	}

	public boolean isPhoneVerified() {
		return phoneVerified;
	}


	public void setCardVerified(boolean cardVerified) {
		this.cardVerified = cardVerified;
	}

	public void setPhoneVerified(boolean phoneVerified) {
		this.phoneVerified = phoneVerified;
	}

	@Override
	public String toString() {
		return "CustomerVerificationBean [phoneVerified=" + phoneVerified + ", cardVerified=" + cardVerified + "]";
	}
	
	

}
