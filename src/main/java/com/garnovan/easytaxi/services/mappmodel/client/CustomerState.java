/*
 * Carries one public state string that callers assign directly; it is null unless given to the
 * constructor.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class CustomerState {
	
	public String state;
	
	public CustomerState() {
	}
	
	public CustomerState(String state) {
		this.state = state;
	}
	
	

}
