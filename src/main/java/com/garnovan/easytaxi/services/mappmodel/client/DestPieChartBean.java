/*
 * Pairs a polygon name with an order count, one slice of chart data.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class DestPieChartBean {

	private String polygonName;
	private Long orderCount;
	
	
	public DestPieChartBean() {
		
	}
	
	/**
	 * Takes the count first and the name second, the reverse of the field order; passing them the
	 * other way round fails to compile, because the types differ.
	 */
	public DestPieChartBean(Long orderCount, String polygonName) {
		this.polygonName = polygonName;
		this.orderCount = orderCount;
	}

	public Long getOrderCount() {
		return orderCount;
	}

	public String getPolygonName() {
		return polygonName;
	}

	public void setOrderCount(Long orderCount) {
		this.orderCount = orderCount;
	}

	public void setPolygonName(String polygonName) {
		this.polygonName = polygonName;
	}
	
	@Override
	public String toString() {
		return "DestPieChartBean [polygonName=" + polygonName + ", orderCount=" + orderCount +"]";
	}
}
