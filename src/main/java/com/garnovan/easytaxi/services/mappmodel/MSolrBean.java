package com.garnovan.easytaxi.services.mappmodel;

/**
 * A geocoding result of the own Solr service. "longitide" is the server's spelling of the key.
 */
public class MSolrBean {
	private Double latitude;
	private Double longitide;
	private String formattedAddressShort;

	public String getFormattedAddressShort() {
		return formattedAddressShort;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitide() {
		return longitide;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitide(double longitide) {
		this.longitide = longitide;
	}

	@Override
	public String toString() {
		return "MSolrBean [latitude=" + latitude + ", longitide=" + longitide + ", formattedAddressShort=" + formattedAddressShort + "]";
	}
}
