/*
 * Has getters only and no constructor, so its private fields can be filled only by reflection,
 * such as JSON parsing. The boxed fields stay null when not set, while uncertanty is a primitive
 * int and reads 0.
 */
package com.garnovan.easytaxi.services.mappmodel;

/**
 * One price quote for an order. Prices are in cents; ttl is the server GMT time (ms) until which
 * the quote holds.
 */
public class PriceBean {
	private Long price;
	private Integer extraFee;
	private Long tariffID;
	private Long ttl;
	private int uncertanty;
	/**
	 * Left out of toString, so a logged quote never carries the polyline text.
	 */
	private String encodedPolyline;
	private String measurableContext;
	private String fareAlteringContext;
	/**
	 * Boxed, so it can be null when absent, where a plain float would read 0.
	 */
	private Float customerFareAlteringCoef;

	public Float getCustomerFareAlteringCoef() {
		return customerFareAlteringCoef;
	}

	public String getEncodedPolyline() {
		return encodedPolyline;
	}

	public Integer getExtraFee() {
		return extraFee;
	}

	public String getFareAlteringContext() {
		return fareAlteringContext;
	}

	public String getMeasurableContext() {
		return measurableContext;
	}

	public Long getPrice() {
		return price;
	}

	public Long getTariffID() {
		return tariffID;
	}

	public Long getTtl() {
		return ttl;
	}

	public int getUncertanty() {
		return uncertanty;
	}

	@Override
	public String toString() {
		return "PriceBean [price=" + price + ", extraFee=" + extraFee + ", tariffID=" + tariffID + ", ttl=" + ttl
				+ ", uncertanty=" + uncertanty + ", measurableContext=" + measurableContext
				+ ", fareAlteringContext=" + fareAlteringContext + ", customerFareAlteringCoef=" + customerFareAlteringCoef + "]";
	}
}
