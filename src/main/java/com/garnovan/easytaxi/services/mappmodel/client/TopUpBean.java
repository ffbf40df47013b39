/*
 * Records one account top-up: when it happened, the amount as formatted text, the payment type,
 * the external institution and reference, and a description.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import com.garnovan.easytaxi.tools.CurrencyFormatter;

import java.util.Date;

public class TopUpBean {

	/**
	 * The Date is stored and returned as the same object, so changing it from outside also changes
	 * this bean.
	 */
	private Date date;
	private String amount;
	private String paymentType;
	private String externalInsitution;
	private String externalReference;
	private String description;

	public TopUpBean() {
	}

	/**
	 * The amount arrives as a Long and is turned into text by CurrencyFormatter using countryCode;
	 * the country code itself is not stored, so this bean cannot reformat the amount later.
	 */
	public TopUpBean(Date date, Long amount, String paymentType, String externalInsitution, String externalReference, String countryCode, String description) {
		super();
		this.date = date;
		this.paymentType = paymentType;
		this.externalInsitution = externalInsitution;
		this.externalReference = externalReference;
		this.amount = CurrencyFormatter.convert(amount, countryCode);
		this.description = description;
	}

	public String getAmount() {
		return amount;
	}

	public Date getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getExternalInsitution() {
		return externalInsitution;
	}

	public String getExternalReference() {
		return externalReference;
	}

	public String getPaymentType() {
		return paymentType;
	}

	/**
	 * Takes text that is already formatted and bypasses CurrencyFormatter, so callers must format
	 * the amount themselves.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExternalInsitution(String externalInsitution) {
		this.externalInsitution = externalInsitution;
	}

	public void setExternalReference(String externalReference) {
		this.externalReference = externalReference;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	@Override
	public String toString() {
		return "TopUpBean [date=" + date + ", amount=" + amount + ", paymentType=" + paymentType + ", externalInsitution=" + externalInsitution
				+ ", externalReference=" + externalReference + ", description=" + description + "]";
	}
}
