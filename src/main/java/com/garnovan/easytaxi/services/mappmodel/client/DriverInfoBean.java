/*
 * Collects what is shown about a driver: display strings, a rating, a vote count, the last known
 * location and favourite-related data. All fields are set one by one through setters after the
 * no-argument constructor, and only votesCount has a default. toString leaves out
 * driverPersonalID, lastKnownCoordinate and isELPaymentSupported, so logging an instance does not
 * print them.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;

public class DriverInfoBean {
	
	private String name;
	private String imageURL;
	private String slogan;
	private String taxiCompanyName;
	/**
	 * Boxed and null until set; no range is enforced on it here.
	 */
	private Double rating;
	private String driverAlias;
	private String driverPersonalID;
	private LocationBean lastKnownCoordinate;
	/**
	 * A plain status string kept apart from favouriteDriverBean; nothing in this class keeps the
	 * two in agreement.
	 */
	private String favouriteStatus;
	
	/**
	 * Boxed Boolean, so it can be null as well as true or false; unboxing a null value in a
	 * condition throws NullPointerException.
	 */
	private Boolean isELPaymentSupported;
		
	/**
	 * Starts at 1 rather than null, so a new instance reports one vote until setVotesCount changes
	 * it; passing null to the setter still stores null.
	 */
	private Integer votesCount = 1;
	
	private FavouriteDriverBean favouriteDriverBean;
	private FavouriteDriverStatus favouriteBlacklistCounts;
	
	
	
	
	
	public DriverInfoBean() {
		
	}
	

	
	public String getDriverAlias() {
		return driverAlias;
	}


	public String getDriverPersonalID() {
		return driverPersonalID;
	}


	public FavouriteDriverStatus getFavouriteBlacklistCounts() {
		return favouriteBlacklistCounts;
	}



	public FavouriteDriverBean getFavouriteDriverBean() {
		return favouriteDriverBean;
	}



	public String getFavouriteStatus() {
		return favouriteStatus;
	}


	public String getImageURL() {
		return imageURL;
	}
	
	
	/**
	 * Under JavaBeans naming this getter exposes a property called isELPaymentSupported, matching
	 * the field name, not ELPaymentSupported.
	 */
	public Boolean getIsELPaymentSupported() {
		return isELPaymentSupported;
	}



	public LocationBean getLastKnownCoordinate() {
		return lastKnownCoordinate;
	}
	
	
	public String getName() {
		return name;
	}

	

	public Double getRating() {
		return rating;
	}


	public String getSlogan() {
		return slogan;
	}



	public String getTaxiCompanyName() {
		return taxiCompanyName;
	}

	public Integer getVotesCount() {
		return votesCount;
	}
	
	
	public void setDriverAlias(String driverAlias) {
		this.driverAlias = driverAlias;
	}

	public void setDriverPersonalID(String driverPersonalID) {
		this.driverPersonalID = driverPersonalID;
	}


	public void setFavouriteBlacklistCounts(FavouriteDriverStatus favouriteBlacklistCounts) {
		this.favouriteBlacklistCounts = favouriteBlacklistCounts;
	}



	public void setFavouriteDriverBean(FavouriteDriverBean favouriteDriverBean) {
		this.favouriteDriverBean = favouriteDriverBean;
	}


	public void setFavouriteStatus(String favouriteStatus) {
		this.favouriteStatus = favouriteStatus;
	}

	
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	
	public void setIsELPaymentSupported(Boolean isELPaymentSupported) {
		this.isELPaymentSupported = isELPaymentSupported;
	}



	public void setLastKnownCoordinate(LocationBean lastKnownCoordinate) {
		this.lastKnownCoordinate = lastKnownCoordinate;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public void setRating(Double rating) {
		this.rating = rating;
	}
	
	
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}


	public void setTaxiCompanyName(String taxiCompanyName) {
		this.taxiCompanyName = taxiCompanyName;
	}


	public void setVotesCount(Integer votesCount) {
		this.votesCount = votesCount;
	}


	@Override
	public String toString() {
		return "DriverInfoBean [name=" + name + ", imageURL=" + imageURL + ", slogan=" + slogan
				+ ", taxiCompanyName=" + taxiCompanyName + ", rating=" + rating
				+ ", driverAlias=" + driverAlias + ", votesCount=" + votesCount
				+ ", favouriteDriverBean=" + favouriteDriverBean+ ", favouriteBlacklistCounts="+ favouriteBlacklistCounts
				+ ", favouriteStatus=" + favouriteStatus
				+ "]";
	}
	
	
	
	
	


}
