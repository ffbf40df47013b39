/*
 * Holds the capability flags and numeric settings of one area service: which order shapes, payment
 * ways and order timings it accepts, plus a set of FAC values. Every field is a wrapper type
 * starting at null, so each flag has three states (true, false and unset) and each number may be
 * absent. It is filled through setters after the no-argument constructor, and its getters return
 * the stored values with no defaults or checks.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class AreaServiceMetaInfoMBean {
	/**
	 * Flags on how many points an order may have and where it may end; nothing here stops the
	 * one-point and two-point flags from both being false or both being true.
	 */
	private Boolean onePointOrderAllowed;
	private Boolean twoPointOrderAllowed;
	private Boolean finishAtPointOne;
	/**
	 * Fare flags for estimation, calculation, runtime progress and calculation before the trip;
	 * each is stored independently, and none is derived from another.
	 */
	private Boolean fareEstimationAvailable;
	private Boolean fareCalculationAvailable;
	private Boolean fareRuntimeProgressAvailable;
	private Boolean fareCalculationBeforeTrip;
	/**
	 * Payment flags; the two token flags are kept apart from elPaymentAllowed and are not cleared
	 * when it is false.
	 */
	private Boolean elPaymentAllowed;
	private Boolean cashPaymentAllowed;
	private Boolean terminalPaymentAllowed;
	private Boolean paymentBeforeTrip;
	private Boolean elPaymentTokenMandatory;
	private Boolean elPaymentTokenDeliveryBeforePriceCalculation;
	/**
	 * Order timing flags for instant, future and calendar orders, each stored independently.
	 */
	private Boolean supportInstantOrder;
	private Boolean supportFutureOrder;
	private Boolean supportCalendarOrder;
	/**
	 * FAC values kept as Double; no ordering among customerFACMin, customerFACDefult and
	 * customerFACMax is enforced here, and any of them may be null.
	 */
	private Double systemFAC;
	private Double customerFACDefult;
	private Double customerFACMin;
	private Double customerFACMax;
	/**
	 * Its getter is getIsInterCity and its setter setIsInterCity, so under JavaBeans naming the
	 * property is called isInterCity.
	 */
	private Boolean isInterCity;
	
	public AreaServiceMetaInfoMBean() {
	}

	/**
	 * Returns null when unset, and using the result directly in a condition unboxes it and throws
	 * NullPointerException. Boolean.TRUE.equals(...) is the null-tolerant test.
	 */
	public Boolean getCashPaymentAllowed() {
		return cashPaymentAllowed;
	}

	/**
	 * The spelling customerFACDefult is part of the getter and setter names, so the JavaBeans
	 * property is customerFACDefult, and renaming it changes that property name.
	 */
	public Double getCustomerFACDefult() {
		return customerFACDefult;
	}

	public Double getCustomerFACMax() {
		return customerFACMax;
	}

	public Double getCustomerFACMin() {
		return customerFACMin;
	}

	public Boolean getElPaymentAllowed() {
		return elPaymentAllowed;
	}

	public Boolean getElPaymentTokenDeliveryBeforePriceCalculation() {
		return elPaymentTokenDeliveryBeforePriceCalculation;
	}

	public Boolean getElPaymentTokenMandatory() {
		return elPaymentTokenMandatory;
	}

	public Boolean getFareCalculationAvailable() {
		return fareCalculationAvailable;
	}

	public Boolean getFareCalculationBeforeTrip() {
		return fareCalculationBeforeTrip;
	}

	public Boolean getFareEstimationAvailable() {
		return fareEstimationAvailable;
	}

	public Boolean getFareRuntimeProgressAvailable() {
		return fareRuntimeProgressAvailable;
	}

	public Boolean getFinishAtPointOne() {
		return finishAtPointOne;
	}

	public Boolean getIsInterCity() {
		return isInterCity;
	}

	public Boolean getOnePointOrderAllowed() {
		return onePointOrderAllowed;
	}

	public Boolean getPaymentBeforeTrip() {
		return paymentBeforeTrip;
	}

	public Boolean getSupportCalendarOrder() {
		return supportCalendarOrder;
	}

	public Boolean getSupportFutureOrder() {
		return supportFutureOrder;
	}

	public Boolean getSupportInstantOrder() {
		return supportInstantOrder;
	}

	public Double getSystemFAC() {
		return systemFAC;
	}

	public Boolean getTerminalPaymentAllowed() {
		return terminalPaymentAllowed;
	}

	public Boolean getTwoPointOrderAllowed() {
		return twoPointOrderAllowed;
	}

	public void setCashPaymentAllowed(Boolean cashPaymentAllowed) {
		this.cashPaymentAllowed = cashPaymentAllowed;
	}

	public void setCustomerFACDefult(Double customerFACDefult) {
		this.customerFACDefult = customerFACDefult;
	}

	public void setCustomerFACMax(Double customerFACMax) {
		this.customerFACMax = customerFACMax;
	}

	public void setCustomerFACMin(Double customerFACMin) {
		this.customerFACMin = customerFACMin;
	}

	public void setElPaymentAllowed(Boolean elPaymentAllowed) {
		this.elPaymentAllowed = elPaymentAllowed;
	}

	public void setElPaymentTokenDeliveryBeforePriceCalculation(Boolean elPaymentTokenDeliveryBeforePriceCalculation) {
		this.elPaymentTokenDeliveryBeforePriceCalculation = elPaymentTokenDeliveryBeforePriceCalculation;
	}

	public void setElPaymentTokenMandatory(Boolean elPaymentTokenMandatory) {
		this.elPaymentTokenMandatory = elPaymentTokenMandatory;
	}

	public void setFareCalculationAvailable(Boolean fareCalculationAvailable) {
		this.fareCalculationAvailable = fareCalculationAvailable;
	}

	public void setFareCalculationBeforeTrip(Boolean fareCalculationBeforeTrip) {
		this.fareCalculationBeforeTrip = fareCalculationBeforeTrip;
	}

	public void setFareEstimationAvailable(Boolean fareEstimationAvailable) {
		this.fareEstimationAvailable = fareEstimationAvailable;
	}

	public void setFareRuntimeProgressAvailable(Boolean fareRuntimeProgressAvailable) {
		this.fareRuntimeProgressAvailable = fareRuntimeProgressAvailable;
	}

	public void setFinishAtPointOne(Boolean finishAtPointOne) {
		this.finishAtPointOne = finishAtPointOne;
	}

	public void setIsInterCity(Boolean isInterCity) {
		this.isInterCity = isInterCity;
	}

	public void setOnePointOrderAllowed(Boolean onePointOrderAllowed) {
		this.onePointOrderAllowed = onePointOrderAllowed;
	}

	public void setPaymentBeforeTrip(Boolean paymentBeforeTrip) {
		this.paymentBeforeTrip = paymentBeforeTrip;
	}

	public void setSupportCalendarOrder(Boolean supportCalendarOrder) {
		this.supportCalendarOrder = supportCalendarOrder;
	}

	public void setSupportFutureOrder(Boolean supportFutureOrder) {
		this.supportFutureOrder = supportFutureOrder;
	}

	public void setSupportInstantOrder(Boolean supportInstantOrder) {
		this.supportInstantOrder = supportInstantOrder;
	}

	public void setSystemFAC(Double systemFAC) {
		this.systemFAC = systemFAC;
	}

	public void setTerminalPaymentAllowed(Boolean terminalPaymentAllowed) {
		this.terminalPaymentAllowed = terminalPaymentAllowed;
	}

	public void setTwoPointOrderAllowed(Boolean twoPointOrderAllowed) {
		this.twoPointOrderAllowed = twoPointOrderAllowed;
	}

	/**
	 * Prints the flags in declaration order, then systemFAC, customerFACMin, customerFACMax and
	 * customerFACDefult in that order; unset values print as null.
	 */
	@Override
	public String toString() {
		return "AreaServiceMetaInfoMBean [onePointOrderAllowed=" + onePointOrderAllowed + ", twoPointOrderAllowed="
				+ twoPointOrderAllowed + ", finishAtPointOne=" + finishAtPointOne + ", fareEstimationAvailable="
				+ fareEstimationAvailable + ", fareCalculationAvailable=" + fareCalculationAvailable
				+ ", fareRuntimeProgressAvailable=" + fareRuntimeProgressAvailable + ", fareCalculationBeforeTrip="
				+ fareCalculationBeforeTrip + ", elPaymentAllowed=" + elPaymentAllowed + ", cashPaymentAllowed="
				+ cashPaymentAllowed + ", terminalPaymentAllowed=" + terminalPaymentAllowed + ", paymentBeforeTrip="
				+ paymentBeforeTrip + ", elPaymentTokenMandatory=" + elPaymentTokenMandatory
				+ ", elPaymentTokenDeliveryBeforePriceCalculation=" + elPaymentTokenDeliveryBeforePriceCalculation
				+ ", supportInstantOrder=" + supportInstantOrder + ", supportFutureOrder=" + supportFutureOrder
				+ ", supportCalendarOrder=" + supportCalendarOrder + ", systemFAC=" + systemFAC + ", customerFACMin="
				+ customerFACMin + ", customerFACMax=" + customerFACMax + ", customerFACDefult=" + customerFACDefult
				+ "]";
	}
	
	
}
