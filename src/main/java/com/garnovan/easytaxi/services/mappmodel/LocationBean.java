package com.garnovan.easytaxi.services.mappmodel;

/**
 * A point in degrees. Note that the two-argument constructor takes the longitude first. The
 * fields are public because callers also read them directly.
 */
public class LocationBean {
	public double latitude;
	public double longitude;

	public LocationBean() {
	}

	public LocationBean(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "LocationBean [latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
