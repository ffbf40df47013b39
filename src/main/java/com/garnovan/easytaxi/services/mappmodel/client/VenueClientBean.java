/*
 * Describes a venue offered to clients: its name, description, two service area IDs, position,
 * active flag, code, distributor and logo. It is filled by the ten-argument constructor or by
 * setters and read back through getters, with no checks or conversions in between.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class VenueClientBean {

	private String venueName;
	private String venueDescription;
	/**
	 * areaServiceID and serviceAreaID are two distinct fields with no link between them, and each
	 * getter returns only its own value.
	 */
	private Integer areaServiceID;
	private Integer serviceAreaID;
	/**
	 * lat and lon are kept as strings; nothing here parses or range-checks them.
	 */
	private String lat;
	private String lon;
	/**
	 * This flag is boxed, so it can be null as well as true or false. A caller that unboxes
	 * getIsActive() into a boolean gets a NullPointerException when it is null.
	 */
	private Boolean isActive;
	private String code;
	private Integer distributorID;
	private String logo;

	public VenueClientBean() {
	}

	/**
	 * Takes areaServiceID and serviceAreaID side by side as Integers, so swapping them still
	 * compiles.
	 */
	public VenueClientBean(String venueName, String venueDescription, Integer areaServiceID, Integer serviceAreaID, String lat, String lon,
			Boolean isActive, String code, Integer distributorID, String logo) {
		super();
		this.venueName = venueName;
		this.venueDescription = venueDescription;
		this.areaServiceID = areaServiceID;
		this.serviceAreaID = serviceAreaID;
		this.lat = lat;
		this.lon = lon;
		this.isActive = isActive;
		this.code = code;
		this.distributorID = distributorID;
		this.logo = logo;
	}

	public Integer getAreaServiceID() {
		return areaServiceID;
	}

	public String getCode() {
		return code;
	}

	public Integer getDistributorID() {
		return distributorID;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public String getLat() {
		return lat;
	}

	public String getLogo() {
		return logo;
	}

	public String getLon() {
		return lon;
	}

	public Integer getServiceAreaID() {
		return serviceAreaID;
	}

	public String getVenueDescription() {
		return venueDescription;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setAreaServiceID(Integer areaServiceID) {
		this.areaServiceID = areaServiceID;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDistributorID(Integer distributorID) {
		this.distributorID = distributorID;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setServiceAreaID(Integer serviceAreaID) {
		this.serviceAreaID = serviceAreaID;
	}

	public void setVenueDescription(String venueDescription) {
		this.venueDescription = venueDescription;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	@Override
	public String toString() {
		// The text leaves out serviceAreaID and logo.
		return "VenueClientBean [venueName=" + venueName + ", venueDescription=" + venueDescription + ", areaServiceID=" + areaServiceID
				+ ", lat=" + lat + ", lon=" + lon + ", isActive=" + isActive + ", code=" + code + ", distributorID=" + distributorID + "]";
	}

}
