/*
 * Records one payment made with a PINInfoBean: trip amount, tax, final total and payment time,
 * plus any error text from the payment vendor.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

/**
 * PIN payment information.
 *
 */
public class PINPaymentBean {
	/** PIN information. */ 
	PINInfoBean pin;
	/** Trip amount. */
	Integer amount;
	/** VAT. */
	Integer tax;
	/** Final payed amount.*/ 
	Integer total;
	/** Payment time. */
	Long paymentTime;
	/** Error reported by the payment vendor. */
	String vendorError;
	
	public PINPaymentBean(){
	}
	
	/**
	 * Stores the three amounts as given without checking that total equals amount plus tax;
	 * vendorError is left null and can only be set through its setter.
	 */
	public PINPaymentBean(PINInfoBean pin, Integer amount, Integer tax, Integer total, Long paymentTime) {
		super();
		this.pin = pin;
		this.amount = amount;
		this.tax = tax;
		this.total = total;
		this.paymentTime = paymentTime;
	}

	public Integer getAmount() {
		return amount;
	}

	public Long getPaymentTime() {
		return paymentTime;
	}

	public PINInfoBean getPin() {
		return pin;
	}

	public Integer getTax() {
		return tax;
	}

	public Integer getTotal() {
		return total;
	}

	public String getVendorError() {
		return vendorError;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public void setPaymentTime(Long paymentTime) {
		this.paymentTime = paymentTime;
	}

	public void setPin(PINInfoBean pin) {
		this.pin = pin;
	}

	public void setTax(Integer tax) {
		this.tax = tax;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public void setVendorError(String vendorError) {
		this.vendorError = vendorError;
	}
	
	/**
	 * Shows the PIN, the three amounts and the time, but not vendorError.
	 */
	@Override
	public String toString() {
		return "PINPaymentBean [pin=" + pin + ", amount=" + amount + ", tax=" + tax + ", total=" + total + ", paymentTime=" + paymentTime + "]";
	}

}
