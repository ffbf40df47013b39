/*
 * Reports the outcome of registering a referral code: a status string and a numeric code, usually
 * copied from a RefCodeRegistration constant through build, plus two bonus amounts and two flags.
 * The add methods return the same object so callers can chain them after build, and each one
 * ignores null and keeps the value already held.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class RefCodeRegistrationResponse {
	
	/**
	 * Primitive fields, so an unset bonus reads as 0 and an unset flag as false, never null.
	 */
	private long bonusAmount = 0;
	private long referralBonusAmount = 0;
	private boolean driver = false; // default
	private boolean addedAsFavoriteDriver = false; // default
	
	private String registrationStatus;
	private int registrationCode;
	
	/**
	 * Each constant pairs a status string with a numeric code drawn from the HTTP status range.
	 */
	public enum RefCodeRegistration{
		SUCCESS("SUCCESS",200),
		REFCODE_EXPIRED("REFCODE_EXPIRED",410), // 410 - Gone
		REFCODE_NOT_FOUND("REFCODE_NOT_FOUND",404), // Not Found
		REFCODE_ALREADY_REGISTERED("REFCODE_ALREADY_REGISTERED",409), // Conflict
		PROMOCODE_NOT_MATCH("PROMOCODE_NOT_MATCH",406), // 406 - Not Acceptable
		INTERNAL_SERVER_ERROR("INTERNAL_SERVER_ERROR",500), // 500 - Internal Server Error
		UNTRUSTED_REFERRER("UNTRUSTED_REFERRER",421), // 421- Misdirected Request
		UNTRUSTED_REFEREE("UNTRUSTED_REFEREE",422), // 422- Unprocessable Entity
		REFFERER_NOT_ACTIVE("REFFERRER_NOT_ACTIVE",423), // 423 - Locked
		UNKNOWN_REFERRER_TYPE("UNKNOWN_REFERRER_TYPE",424); // 424 - Failed Dependency		
		
		private int code;
		private String status; 
		
		RefCodeRegistration(String status,int code){
			this.status=status;
			this.code=code;
		}

		public int getCode() {
			return code;
		}

		public String getStatus() {
			return status;
		}		
	}

	/**
	 * Leaves registrationStatus null and registrationCode 0.
	 */
	public RefCodeRegistrationResponse() {
	}
	
	public RefCodeRegistrationResponse(String status, int code) {
		this.registrationStatus=status;
		this.registrationCode=code;
	}
	
	/**
	 * Copies the constant's status string and code into a new response, which keeps no link to the
	 * enum; the status field gets the string from getStatus, not the constant's name.
	 */
	public static RefCodeRegistrationResponse build(RefCodeRegistration status){
		return new RefCodeRegistrationResponse(status.getStatus(),status.getCode());
		
	}
	
	/**
	 * Null keeps the current bonus, initially 0; any other value replaces the bonus instead of
	 * adding to it.
	 */
	public RefCodeRegistrationResponse addBonusAmount(Long ammount){
		if(ammount!=null){
			bonusAmount=ammount;
		}
		return this;
	}

	/**
	 * Unboxes only when the argument is non-null, so a null Boolean cannot cause a
	 * NullPointerException here.
	 */
	public RefCodeRegistrationResponse addIsAddedAsFavorite(Boolean isAddedAsFavorite) {
		if(isAddedAsFavorite!=null){
			addedAsFavoriteDriver = isAddedAsFavorite;
		}
		return this;
	}
	public RefCodeRegistrationResponse addIsDriver(Boolean isDriver) {
		if(isDriver!=null){
			driver = isDriver;
		}
		return this;
	}
	
	public RefCodeRegistrationResponse addReferralBonusAmount(Long ammount){
		if(ammount!=null){
			referralBonusAmount=ammount;
		}
		return this;
	}


	public long getBonusAmount() {
		return bonusAmount;
	}

	public long getReferralBonusAmount() {
		return referralBonusAmount;
	}

	public int getRegistrationCode() {
		return registrationCode;
	}

	public String getRegistrationStatus() {
		return registrationStatus;
	}

	public boolean isAddedAsFavoriteDriver() {
		return addedAsFavoriteDriver;
	}

	public boolean isDriver() {
		return driver;
	}
	
	public void setAddedAsFavoriteDriver(boolean addedAsFavoriteDriver) {
		this.addedAsFavoriteDriver = addedAsFavoriteDriver;
	}

	public void setBonusAmount(long bonusAmount) {
		this.bonusAmount = bonusAmount;
	}

	public void setDriver(boolean isDriver) {
		this.driver = isDriver;
	}

	public void setReferralBonusAmount(long referralBonusAmount) {
		this.referralBonusAmount = referralBonusAmount;
	}

	public void setRegistrationCode(int registrationCode) {
		this.registrationCode = registrationCode;
	}


	public void setRegistrationStatus(String registrationStatus) {
		this.registrationStatus = registrationStatus;
	}

	@Override
	public String toString() {
		return "RefCodeRegistrationResponse [registrationStatus=" + registrationStatus + ", registrationCode=" + registrationCode + ", bonusAmount="
				+ bonusAmount + ", referralBonusAmount=" + referralBonusAmount + ", isDriver=" + driver + ", addedAsFavoriteDriver=" + addedAsFavoriteDriver
				+ "]";
	}
	
}
