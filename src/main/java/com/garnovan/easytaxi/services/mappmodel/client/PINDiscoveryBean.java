/*
 * Describes one payment instance by id, name, payment system and a JSON parameter string; the
 * four-argument constructor fills all of them, the setters one at a time, and the no-argument
 * constructor leaves all four null.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class PINDiscoveryBean {
	
	private Integer paymentInstanceID;
	
	private String paymentInstanceName; 
	
	private String paymentSystem;
	
	/**
	 * jsonParams is held as raw text; nothing in this class parses or validates it.
	 */
	private String jsonParams;
	
	public PINDiscoveryBean() {}
	
	public PINDiscoveryBean(Integer paymentInstanceID,
			String paymentInstanceName, String paymentSystem, String jsonParams) {
		super();
		this.paymentInstanceID = paymentInstanceID;
		this.paymentInstanceName = paymentInstanceName;
		this.paymentSystem = paymentSystem;
		this.jsonParams = jsonParams;
		
	}

	public String getJsonParams() {
		return jsonParams;
	}

	public Integer getPaymentInstanceID() {
		return paymentInstanceID;
	}

	public String getPaymentInstanceName() {
		return paymentInstanceName;
	}

	public String getPaymentSystem() {
		return paymentSystem;
	}

	public void setJsonParams(String jsonParams) {
		this.jsonParams = jsonParams;
	}

	public void setPaymentInstanceID(Integer paymentInstanceID) {
		this.paymentInstanceID = paymentInstanceID;
	}

	public void setPaymentInstanceName(String paymentInstanceName) {
		this.paymentInstanceName = paymentInstanceName;
	}

	public void setPaymentSystem(String paymentSystem) {
		this.paymentSystem = paymentSystem;
	}

	@Override
	public String toString() {
		// toString prints the id, name and payment system but leaves jsonParams out of the output.
		return "PINDiscoveryBean [paymentInstanceID=" + paymentInstanceID
				+ ", paymentInstanceName=" + paymentInstanceName
				+ ", paymentSystem=" + paymentSystem + "]";
	}
	
	

}
