/*
 * Holds an order template made of its own id, the ids of a start point and an end point, and a
 * name, all null until set.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

/***
 * This bean is used to save a new Order Template: -- OrderTemplate Id --
 * StartPoiID, EndPoiID, Template Name
 */
public class OrderTemplateBean {
	private Integer orderTemplateID;

	private Integer startPoiID;

	private Integer endPoiID;

	/**
	 * The explicit null matches the default every object field gets, so name starts out just like
	 * the other three fields.
	 */
	private String name = null;

	public Integer getEndPoiID() {
		return endPoiID;
	}

	public String getName() {
		return name;
	}

	public Integer getOrderTemplateID() {
		return orderTemplateID;
	}

	public Integer getStartPoiID() {
		return startPoiID;
	}

	public void setEndPoiID(Integer endPoiID) {
		this.endPoiID = endPoiID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrderTemplateID(Integer orderTemplateID) {
		this.orderTemplateID = orderTemplateID;
	}

	public void setStartPoiID(Integer startPoiID) {
		this.startPoiID = startPoiID;
	}

	@Override
	public String toString() {
		// toString lists all four fields in declaration order, printing "null" for any that are
		// unset.
		return "OrderTemplateBean [orderTemplateID=" + orderTemplateID
				+ ", startPoiID=" + startPoiID + ", endPoiID=" + endPoiID
				+ ", name=" + name + "]";
	}

}
