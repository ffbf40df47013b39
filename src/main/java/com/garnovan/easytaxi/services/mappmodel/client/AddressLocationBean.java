/*
 * Pairs a free-text address with a LocationBean point; both start null, are set only through the
 * setters, and setting one never updates the other.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;

public class AddressLocationBean {
	private String address;
	private LocationBean location;

	public String getAddress() {
		return address;
	}

	public LocationBean getLocation() {
		return location;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return "AddressLocationBean [address=" + address + ", location=" + location + "]";
	}
}
