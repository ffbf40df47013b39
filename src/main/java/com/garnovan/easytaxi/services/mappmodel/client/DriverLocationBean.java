/*
 * Pairs a driver's personal ID with a LocationBean, both null until their setters are called;
 * toString embeds the location's own toString output.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;

public class DriverLocationBean {
	
	private String driverPersonalID;
	private LocationBean location;
	
	public String getDriverPersonalID() {
		return driverPersonalID;
	}
	public LocationBean getLocation() {
		return location;
	}
	public void setDriverPersonalID(String driverPersonalID) {
		this.driverPersonalID = driverPersonalID;
	}
	public void setLocation(LocationBean location) {
		this.location = location;
	}
	
	@Override
	public String toString() {
		return "DriverLocationBean [driverPersonalID=" + driverPersonalID + ", location=" + location
				+ "]";
	}
	
	
	

}
