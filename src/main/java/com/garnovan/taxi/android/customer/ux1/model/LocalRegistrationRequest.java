/*
 * Carries what a customer registration needs, plus a distributor code for a separate
 * registration-state check and a progress flag, and copies the core fields into a new
 * CustomerRegistrationBean on request.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.client.CustomerRegistrationBean;

public class LocalRegistrationRequest {

	public final String email;
	
	public final String password;
	
	public final String distributorCode;
	
	public final String lastName;
	
	public final String firstName;
	
	public final String distributorCodeForCheckDistributorRegistrationState;
	
	public final boolean displayTopLevelProgress;
	
	/**
	 * Leaves the state-check code null and the progress flag false.
	 */
	public LocalRegistrationRequest(String email, String password, String distributorCode, String f_name, String l_name) {
		this(email, password, distributorCode, f_name, l_name, null, false);
	}
	
	/**
	 * First name comes before last name in the parameters, though the fields are declared the
	 * other way round.
	 */
	public LocalRegistrationRequest(String email, String password, String distributorCode, String f_name, String l_name, String distributorCodeForCheckDistributorRegistrationState, boolean displayTopLevelProgress) {
		super();
		this.email = email;
		this.password = password;
		this.distributorCode = distributorCode;
		this.firstName = f_name;
		this.lastName = l_name;
		this.distributorCodeForCheckDistributorRegistrationState = distributorCodeForCheckDistributorRegistrationState;
		this.displayTopLevelProgress = displayTopLevelProgress;
	}
	
	public CustomerRegistrationBean getCustomerRegistrationBean() {
		CustomerRegistrationBean bean = new CustomerRegistrationBean();
		bean.setEmail(email);
		bean.setPassword(password);
		// The distributor code is sent as the bean's promo code; the state-check code and progress
		// flag are not copied into the bean.
		bean.setPromoCode(distributorCode);
		bean.setFirstName(firstName);
		bean.setLastName(lastName);
		return bean;
	}
	
	
}
