/*
 * Wraps the price quotes of one order; priceList stays null until it is set or parsed.
 */
package com.garnovan.easytaxi.services.mappmodel;

import java.util.List;

public class PriceListBean {
	private List<PriceBean> priceList;

	public List<PriceBean> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<PriceBean> priceList) {
		this.priceList = priceList;
	}

	@Override
	public String toString() {
		return "PriceListBean [priceList=" + priceList + "]";
	}
}
