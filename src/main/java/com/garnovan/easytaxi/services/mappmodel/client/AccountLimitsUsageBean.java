/*
 * Carries one account's identity, status and a set of debit limits as a plain mutable holder.
 * Callers fill it either through the ten-argument constructor or through the no-argument
 * constructor followed by setters, and read it back through the getters. No field is checked or
 * defaulted, so any of them can be null, and toString is the only method that reads more than one
 * field at once.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class AccountLimitsUsageBean {

	private String accountHolder;
	private String accountEmail;
	private String accountStatus;
	
	/**
	 * Turnover limits per period, each period with its own AccountLimitBean; any of the three may
	 * be null when not supplied.
	 */
	private AccountLimitBean dailyDebitTurnoverLimit;
	private AccountLimitBean weeklyDebitTurnoverLimit;
	private AccountLimitBean monthlyDebitTurnoverLimit;
	
	/**
	 * Transaction-count limits per period, kept apart from the turnover limits above although they
	 * share the same type.
	 */
	private AccountLimitBean dailyDebitTranCountLimit;
	private AccountLimitBean weeklyDebitTranCountLimit;
	private AccountLimitBean monthlyDebitTranCountLimit;
	
	/**
	 * Boxed Long, so it is null until set, and unboxing it to a primitive then throws
	 * NullPointerException.
	 */
	private Long singleTransactionAmount;

	public AccountLimitsUsageBean() {
	}

	/**
	 * Stores each argument as given, with no copying or checks. The six AccountLimitBean
	 * parameters share one type, so passing the weekly count limit in the weekly turnover slot
	 * still compiles. Their order is turnover daily, weekly and monthly, then count daily, weekly
	 * and monthly.
	 */
	public AccountLimitsUsageBean(String accountHolder, String accountEmail,
			String accountStatus,
			AccountLimitBean dailyDebitTurnoverLimit,
			AccountLimitBean weeklyDebitTurnoverLimit,
			AccountLimitBean monthlyDebitTurnoverLimit,
			AccountLimitBean dailyDebitTranCountLimit,
			AccountLimitBean weeklyDebitTranCountLimit,
			AccountLimitBean monthlyDebitTranCountLimit,
			Long singleTransactionAmount) {
		super();
		this.accountHolder = accountHolder;
		this.accountEmail = accountEmail;
		this.accountStatus = accountStatus;
		this.dailyDebitTurnoverLimit = dailyDebitTurnoverLimit;
		this.weeklyDebitTurnoverLimit = weeklyDebitTurnoverLimit;
		this.monthlyDebitTurnoverLimit = monthlyDebitTurnoverLimit;
		this.dailyDebitTranCountLimit = dailyDebitTranCountLimit;
		this.weeklyDebitTranCountLimit = weeklyDebitTranCountLimit;
		this.monthlyDebitTranCountLimit = monthlyDebitTranCountLimit;
		this.singleTransactionAmount = singleTransactionAmount;
	}

	
	
	public String getAccountEmail() {
		return accountEmail;
	}

	public String getAccountHolder() {
		return accountHolder;
	}

	public String getAccountStatus() {
		return accountStatus;
	}

	/**
	 * Returns the stored reference itself, so changes made through the returned AccountLimitBean
	 * are seen by this bean too.
	 */
	public AccountLimitBean getDailyDebitTranCountLimit() {
		return dailyDebitTranCountLimit;
	}

	public AccountLimitBean getDailyDebitTurnoverLimit() {
		return dailyDebitTurnoverLimit;
	}

	public AccountLimitBean getMonthlyDebitTranCountLimit() {
		return monthlyDebitTranCountLimit;
	}

	public AccountLimitBean getMonthlyDebitTurnoverLimit() {
		return monthlyDebitTurnoverLimit;
	}

	public Long getSingleTransactionAmount() {
		return singleTransactionAmount;
	}

	public AccountLimitBean getWeeklyDebitTranCountLimit() {
		return weeklyDebitTranCountLimit;
	}

	public AccountLimitBean getWeeklyDebitTurnoverLimit() {
		return weeklyDebitTurnoverLimit;
	}
		

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}

	public void setAccountHolder(String accountHolder) {
		this.accountHolder = accountHolder;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public void setDailyDebitTranCountLimit(
			AccountLimitBean dailyDebitTranCountLimit) {
		this.dailyDebitTranCountLimit = dailyDebitTranCountLimit;
	}

	public void setDailyDebitTurnoverLimit(
			AccountLimitBean dailyDebitTurnoverLimit) {
		this.dailyDebitTurnoverLimit = dailyDebitTurnoverLimit;
	}

	public void setMonthlyDebitTranCountLimit(
			AccountLimitBean monthlyDebitTranCountLimit) {
		this.monthlyDebitTranCountLimit = monthlyDebitTranCountLimit;
	}

	public void setMonthlyDebitTurnoverLimit(
			AccountLimitBean monthlyDebitTurnoverLimit) {
		this.monthlyDebitTurnoverLimit = monthlyDebitTurnoverLimit;
	}

	public void setSingleTransactionAmount(Long singleTransactionAmount) {
		this.singleTransactionAmount = singleTransactionAmount;
	}

	public void setWeeklyDebitTranCountLimit(
			AccountLimitBean weeklyDebitTranCountLimit) {
		this.weeklyDebitTranCountLimit = weeklyDebitTranCountLimit;
	}

	public void setWeeklyDebitTurnoverLimit(
			AccountLimitBean weeklyDebitTurnoverLimit) {
		this.weeklyDebitTurnoverLimit = weeklyDebitTurnoverLimit;
	}

	/**
	 * Concatenates every field in declaration order; null fields print as null, and nested limits
	 * use their own toString.
	 */
	@Override
	public String toString() {
		return "AccountLimitsUsageBean [accountHolder=" + accountHolder
				+ ", accountEmail=" + accountEmail + ", accountStatus="
				+ accountStatus + ", dailyDebitTurnoverLimit="
				+ dailyDebitTurnoverLimit + ", weeklyDebitTurnoverLimit="
				+ weeklyDebitTurnoverLimit + ", monthlyDebitTurnoverLimit="
				+ monthlyDebitTurnoverLimit + ", dailyDebitTranCountLimit="
				+ dailyDebitTranCountLimit + ", weeklyDebitTranCountLimit="
				+ weeklyDebitTranCountLimit + ", monthlyDebitTranCountLimit="
				+ monthlyDebitTranCountLimit + ", singleTransactionAmount="
				+ singleTransactionAmount + "]";
	}	
}
