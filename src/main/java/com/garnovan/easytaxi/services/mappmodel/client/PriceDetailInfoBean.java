/*
 * Carries a client code, a tip and two payment amounts that the frontend reads when deciding how
 * to show a transaction.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

/**
 * Information for helping frontend decide how to show transaction detail.
 *
 */
public class PriceDetailInfoBean {
	private String clientCode;
	private Integer tip;
	private Long internalPaymentAmount;
	private Long remainingAmount;
	
	public PriceDetailInfoBean(){
	}
	
	/**
	 * Stores each value as given; nothing here relates internalPaymentAmount, remainingAmount and
	 * tip to each other, and any of them may be null.
	 */
	public PriceDetailInfoBean(String clientCode, Integer tip, Long internalPaymentAmount, Long remainingAmount) {
		super();
		this.clientCode = clientCode;
		this.tip = tip;
		this.internalPaymentAmount = internalPaymentAmount;
		this.remainingAmount = remainingAmount;
	}

	public String getClientCode() {
		return clientCode;
	}
	public Long getInternalPaymentAmount() {
		return internalPaymentAmount;
	}
	public Long getRemainingAmount() {
		return remainingAmount;
	}
	public Integer getTip() {
		return tip;
	}
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public void setInternalPaymentAmount(Long internalPaymentAmount) {
		this.internalPaymentAmount = internalPaymentAmount;
	}
	
	public void setRemainingAmount(Long remainingAmount) {
		this.remainingAmount = remainingAmount;
	}

	public void setTip(Integer tip) {
		this.tip = tip;
	}

	/**
	 * Log output labels clientCode and tip as clientCode1 and tip1, under the name
	 * PriceDetailInfo, so search logs by those labels.
	 */
	@Override
	public String toString() {
		return "PriceDetailInfo [clientCode1=" + clientCode + ", tip1=" + tip + ", internalPaymentAmount=" + internalPaymentAmount
				+ ", remainingAmount=" + remainingAmount + "]";
	}
}
