/*
 * Carries only an order's ID, text date, creation stamp and status, the same four values
 * TripHistoryBean holds under the same names. It has only the implicit no-argument constructor, so
 * each field is null until its setter runs.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class TripStatusBean {

	private String orderID;
	private String dateTime;
	private Long stamp_create_at_gmt;
	private String orderStatus;
	
	public String getDateTime() {
		return dateTime;
	}
	
	public String getOrderID() {
		return orderID;
	}
	
	public String getOrderStatus() {
		return orderStatus;
	}
	
	public Long getStamp_create_at_gmt() {
		return stamp_create_at_gmt;
	}
	
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	public void setStamp_create_at_gmt(Long stamp_create_at_gmt) {
		this.stamp_create_at_gmt = stamp_create_at_gmt;
	}
	
	@Override
	public String toString() {
		return "TripStatusBean [orderID=" + orderID + ", dateTime=" + dateTime + ", stamp_create_at_gmt=" + stamp_create_at_gmt
				+ ", orderStatus=" + orderStatus + "]";
	}
}
