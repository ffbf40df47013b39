/*
 * Holds one tariff row of an area service: a timeFrom to timeTo range and a set of price
 * components, each a nullable boxed number set through setters after the no-argument constructor.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

/**
 * Declares no toString, so printing an instance gives Object's default text of class name and hash
 * code.
 */
public class AreaServiceTariffMBean {
	/**
	 * Range bounds as Integer; nothing checks that timeFrom is below timeTo or that the ranges of
	 * different rows do not overlap.
	 */
	private Integer timeFrom;
	private Integer timeTo;
	/**
	 * Price components as Long, so each may be null, and arithmetic that unboxes a null one throws
	 * NullPointerException.
	 */
	private Long bookingFare;
	private Long initialFare;
	private Long minPrice;
	private Long personsPrice;
	private Long productCountPrice;
	private Long timeInStayPrice;
	private Long tripDistancePrice;
	private Long tripTimePrice;

	public AreaServiceTariffMBean() {
	}

	public Long getBookingFare() {
		return bookingFare;
	}

	public Long getInitialFare() {
		return initialFare;
	}

	public Long getMinPrice() {
		return minPrice;
	}

	public Long getPersonsPrice() {
		return personsPrice;
	}

	public Long getProductCountPrice() {
		return productCountPrice;
	}

	public Integer getTimeFrom() {
		return timeFrom;
	}

	public Long getTimeInStayPrice() {
		return timeInStayPrice;
	}

	public Integer getTimeTo() {
		return timeTo;
	}

	public Long getTripDistancePrice() {
		return tripDistancePrice;
	}

	public Long getTripTimePrice() {
		return tripTimePrice;
	}

	public void setBookingFare(Long bookingFare) {
		this.bookingFare = bookingFare;
	}

	public void setInitialFare(Long initialFare) {
		this.initialFare = initialFare;
	}

	public void setMinPrice(Long minPrice) {
		this.minPrice = minPrice;
	}

	public void setPersonsPrice(Long personsPrice) {
		this.personsPrice = personsPrice;
	}

	public void setProductCountPrice(Long productCountPrice) {
		this.productCountPrice = productCountPrice;
	}

	public void setTimeFrom(Integer timeFrom) {
		this.timeFrom = timeFrom;
	}

	public void setTimeInStayPrice(Long timeInStayPrice) {
		this.timeInStayPrice = timeInStayPrice;
	}

	public void setTimeTo(Integer timeTo) {
		this.timeTo = timeTo;
	}

	public void setTripDistancePrice(Long tripDistancePrice) {
		this.tripDistancePrice = tripDistancePrice;
	}

	public void setTripTimePrice(Long tripTimePrice) {
		this.tripTimePrice = tripTimePrice;
	}

}
