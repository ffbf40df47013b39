package com.garnovan.easytaxi.services.mappmodel;

/**
 * A point of interest of the user. poiID is null for a POI not yet stored on the server.
 */
public class POIBean {
	private Integer poiID;
	private String name;
	private String address;
	private LocationBean location;

	public String getAddress() {
		return address;
	}

	public LocationBean getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public Integer getPoiID() {
		return poiID;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLocation(LocationBean location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoiID(Integer poiID) {
		this.poiID = poiID;
	}

	@Override
	public String toString() {
		return "POIBean [poiID=" + poiID + ", name=" + name + ", address=" + address + ", location=" + location + "]";
	}
}
