/*
 * Groups an order's price with up to three PriceDetailInfoBean details; the four-argument
 * constructor sets all of them at once, the setters one by one, and the no-argument constructor
 * leaves all four null.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class OrderPaymentInfoBean {
	
	/**
	 * price is a nullable Long, so callers must test for null before unboxing it, for example
	 * before adding it to a long.
	 */
	private Long price;
	
	private PriceDetailInfoBean priceDetail1;
	
	private PriceDetailInfoBean priceDetail2;

	private PriceDetailInfoBean priceDetail3;

	public OrderPaymentInfoBean() {}
	
	public OrderPaymentInfoBean(Long price, PriceDetailInfoBean priceDetail1,
			PriceDetailInfoBean priceDetail2, PriceDetailInfoBean priceDetail3) {
		super();
		this.price = price;
		this.priceDetail1 = priceDetail1;
		this.priceDetail2 = priceDetail2;
		this.priceDetail3 = priceDetail3;
	}

	public Long getPrice() {
		return price;
	}

	public PriceDetailInfoBean getPriceDetail1() {
		return priceDetail1;
	}

	public PriceDetailInfoBean getPriceDetail2() {
		return priceDetail2;
	}

	public PriceDetailInfoBean getPriceDetail3() {
		return priceDetail3;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public void setPriceDetail1(PriceDetailInfoBean priceDetail1) {
		this.priceDetail1 = priceDetail1;
	}

	public void setPriceDetail2(PriceDetailInfoBean priceDetail2) {
		this.priceDetail2 = priceDetail2;
	}

	public void setPriceDetail3(PriceDetailInfoBean priceDetail3) {
		this.priceDetail3 = priceDetail3;
	}

	@Override
	public String toString() {
		// Each detail is printed through its own toString, or as "null" when unset, by string
		// concatenation.
		return "OrderPaymentInfoBean [price=" + price + ", priceDetail1="
				+ priceDetail1 + ", priceDetail2=" + priceDetail2
				+ ", priceDetail3=" + priceDetail3 + "]";
	}

		
}
