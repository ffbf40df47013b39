/*
 * Holds a SumUp payment request as public mutable fields that callers set directly, with SCHEMA as
 * a fixed URL prefix.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.LinkedList;

/**
 * Payment request model for SumUp.
 */
public class SumUpPaymentRequest {
	
	public static final String SCHEMA = "taxistars-sumup://";
	
	public String externalTransactionID;
	public String affiliateID;
	public String accessToken;
	public String header;
	public LinkedList<Product> products=new LinkedList<Product>();
	/**
	 * total, tip and tipedTotal are independent fields; nothing here computes tipedTotal from the
	 * other two.
	 */
	public float total;
	public float tip;
	public float tipedTotal;
	public String footer;
	public String callbackURL;
	public String customerEmail;
	public String customerPhone;
	
	/**
	 * Omits customerEmail and customerPhone; Product has no toString, so each product prints as a
	 * default object identity.
	 */
	@Override
	public String toString() {
		return "SumUpPaymentRequest [externalTransactionID=" + externalTransactionID + ", affiliateID=" + affiliateID + ", accessToken=" + accessToken
				+ ", header=" + header + ", products=" + products + ", total=" + total + ", tip=" + tip + ", tipedTotal=" + tipedTotal + ", footer=" + footer
				+ ", callbackURL=" + callbackURL + "]";
	}

	public static class Product {
		public String name;
		public float price;
		public float quantity;
		public float subTotal;
		
		public Product(){}
		
		/**
		 * subTotal is stored as given, not computed from price and quantity.
		 */
		public Product(String name, float price, float quantity, float subTotal) {
			super();
			this.name = name;
			this.price = price;
			this.quantity = quantity;
			this.subTotal = subTotal;
		}		
	}
}
