/*
 * Carries two int counts, areaCount and polygonAndNeighboursCount, through getters and setters;
 * the two-argument constructor fills both at once.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class FreeDriversBean {

	/**
	 * Neither count has an initializer, so both read zero after the no-argument constructor.
	 */
	private int areaCount;
	private int polygonAndNeighboursCount;

	public FreeDriversBean() {
	}

	public FreeDriversBean(int areaCount, int polygonAndNeighboursCount) {
		this.areaCount = areaCount;
		this.polygonAndNeighboursCount = polygonAndNeighboursCount;
	}

	public int getAreaCount() {
		return areaCount;
	}

	public int getPolygonAndNeighboursCount() {
		return polygonAndNeighboursCount;
	}

	public void setAreaCount(int areaCount) {
		this.areaCount = areaCount;
	}

	public void setPolygonAndNeighboursCount(int polygonAndNeighboursCount) {
		this.polygonAndNeighboursCount = polygonAndNeighboursCount;
	}

	@Override
	public String toString() {
		// toString prints polygonAndNeighboursCount before areaCount, the reverse of the field
		// order.
		return "FreeDriversBean [polygonAndNeighboursCount="
				+ polygonAndNeighboursCount + ", areaCount=" + areaCount + "]";
	}

}
