/*
 * Records one event that links a customer ID and a driver's personal ID, with a status string and
 * the time as a java.util.Date. The four-argument constructor sets every field at once, while the
 * no-argument one leaves all of them null for the setters to fill.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.Date;

public class FavouriteDriverBean {
	
	private String customerID;
	private String driverPersonalID;
	private String statusType;
	private Date eventTime;

	public FavouriteDriverBean() {
		
	}
	
	public FavouriteDriverBean(String customerID, String driverPersonalID, String statusType, Date eventTime) {
		
		this.customerID = customerID;
		this.driverPersonalID = driverPersonalID;
		this.statusType = statusType;
		// Stores the Date reference as given, so later changes to that Date object show through
		// getEventTime.
		this.eventTime = eventTime;
	}
	
	
	public String getCustomerID() {
		return customerID;
	}

	
	public String getDriverPersonalID() {
		return driverPersonalID;
	}


	public Date getEventTime() {
		return eventTime;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}



	public void setDriverPersonalID(String driverPersonalID) {
		this.driverPersonalID = driverPersonalID;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	@Override
	public String toString() {
		// Uses Date's own toString, which formats the time in the JVM's default time zone.
		return "FavouriteDriverBean [customerID=" + customerID + ", driverPersonalID=" + driverPersonalID
				+ ", statusType=" + statusType + ", eventTime=" + eventTime + "]";
	}

	
}
