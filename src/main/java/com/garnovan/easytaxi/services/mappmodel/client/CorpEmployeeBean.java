/*
 * Groups a customer record, its limit usage and a calendar into one object. It is built either
 * empty and filled by setters, or in one step by the three-argument constructor.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class CorpEmployeeBean {
	
	private CustomerInfoBean employee;
	private AccountLimitsUsageBean limits;
	private CorporationCalendarBean calendar;
	
	
	public CorpEmployeeBean() {
		
	}
	
	/**
	 * Stores the three references as given, and any of them may be null.
	 */
	public CorpEmployeeBean(CustomerInfoBean employee, AccountLimitsUsageBean limits, CorporationCalendarBean calendar) {
		this.employee = employee;
		this.limits = limits;
		this.calendar = calendar;
	}

	public CorporationCalendarBean getCalendar() {
		return calendar;
	}

	public CustomerInfoBean getEmployee() {
		return employee;
	}

	public AccountLimitsUsageBean getLimits() {
		return limits;
	}

	

	public void setCalendar(CorporationCalendarBean calendar) {
		this.calendar = calendar;
	}

	public void setEmployee(CustomerInfoBean employee) {
		this.employee = employee;
	}

	public void setLimits(AccountLimitsUsageBean limits) {
		this.limits = limits;
	}


	@Override
	public String toString() {
		// Concatenates the toString output of each nested object, so the text depends on those
		// classes and prints "null" for any part not set.
		return "CorpEmployeeBean [employee=" + employee + ", limits=" + limits + ", calendar=" + calendar + "]";
	}
	
	


}
