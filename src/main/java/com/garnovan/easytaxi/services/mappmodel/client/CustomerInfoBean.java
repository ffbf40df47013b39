package com.garnovan.easytaxi.services.mappmodel.client;

/**
 * Holds profile, operator, distributor, referral and verification data for one customer. Null
 * handling differs by field: primitives default to false or 0, and boxed fields are null unless
 * initialised below.
 */
public class CustomerInfoBean {

    private String email;
    private String operatorName;
    /**
     * operatorID and distributorID are primitive ints, so an unset value reads as 0 and cannot be
     * told apart from a real 0.
     */
    private int operatorID;
    /**
     * Spelled as it stands; JavaBeans-based mappers see the property as operatorCurencyCode, so
     * renaming the accessors changes that name.
     */
    private String operatorCurencyCode;
    private String distributorName;
    private String distributorPromoCode;
    private int distributorID;
    private String companyName;
    private String firstName;
    private String secondName;
    private String lastName;
    private String imageURL;
    private String phoneNumber;
    private String countryCode;
    /**
     * Boxed, so it is null until set; unboxing it in a condition then throws NullPointerException.
     */
    private Boolean active;
    /**
     * Both gmtEpochTime and dateRegistered are boxed and null until set.
     */
    private Long gmtEpochTime;
    private Long dateRegistered;    
    /**
     * Free text; no timezone format is checked.
     */
    private String serverTimezone;
    /**
     * corporateUser, referrable and refCodeRegistered are primitives that read false until set.
     */
    private boolean corporateUser = false;
    
    private String referralCode;
    private boolean referrable = false;
    private boolean refCodeRegistered = false;
    
    /**
     * ridingLimitationStatus and minAvailableBalance start at 0, but their setters accept null, so
     * the getters can still return null.
     */
    private Integer ridingLimitationStatus = 0;
	private Long minAvailableBalance = 0L;
    /**
     * No default instance; null until setVerifications is called.
     */
    private CustomerVerificationBean verifications;
    
    
    
    /**
     * Leaves every reference field null except ridingLimitationStatus and minAvailableBalance.
     */
    public CustomerInfoBean() {
    	
    }



	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}



	/**
	 * @return the operatorName
	 */
	public String getOperatorName() {
		return operatorName;
	}



	/**
	 * @return the operatorID
	 */
	public int getOperatorID() {
		return operatorID;
	}



	/**
	 * @return the operatorCurencyCode
	 */
	public String getOperatorCurencyCode() {
		return operatorCurencyCode;
	}



	/**
	 * @return the distributorName
	 */
	public String getDistributorName() {
		return distributorName;
	}



	/**
	 * @return the distributorPromoCode
	 */
	public String getDistributorPromoCode() {
		return distributorPromoCode;
	}



	/**
	 * @return the distributorID
	 */
	public int getDistributorID() {
		return distributorID;
	}



	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}



	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}



	/**
	 * @return the secondName
	 */
	public String getSecondName() {
		return secondName;
	}



	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}



	/**
	 * @return the imageURL
	 */
	public String getImageURL() {
		return imageURL;
	}



	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}



	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}



	/**
	 * @return the active
	 */
	public Boolean getActive() {
		return active;
	}

public Long getGmtEpochTime() {
		return gmtEpochTime;
	}


/**
 * @return the ridingLimitationStatus
 */
public Integer getRidingLimitationStatus() {
	return ridingLimitationStatus;
}



	public Long getMinAvailableBalance() {
		return minAvailableBalance;
	}



	/**
	 * @return the verifications
	 */
	public CustomerVerificationBean getVerifications() {
		return verifications;
	}


	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}



	/**
	 * @param operatorName
	 *            the operatorName to set
	 */
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}



	/**
	 * @param operatorID
	 *            the operatorID to set
	 */
	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}



	/**
	 * @param operatorCurencyCode
	 *            the operatorCurencyCode to set
	 */
	public void setOperatorCurencyCode(String operatorCurencyCode) {
		this.operatorCurencyCode = operatorCurencyCode;
	}



	/**
	 * @param distributorName
	 *            the distributorName to set
	 */
	public void setDistributorName(String distributorName) {
		this.distributorName = distributorName;
	}



	/**
	 * @param distributorPromoCode
	 *            the distributorPromoCode to set
	 */
	public void setDistributorPromoCode(String distributorPromoCode) {
		this.distributorPromoCode = distributorPromoCode;
	}



	/**
	 * @param distributorID
	 *            the distributorID to set
	 */
	public void setDistributorID(int distributorID) {
		this.distributorID = distributorID;
	}



	/**
	 * @param companyName
	 *            the companyName to set
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}



	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}



	/**
	 * @param secondName
	 *            the secondName to set
	 */
	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}



	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}



	/**
	 * @param imageURL
	 *            the imageURL to set
	 */
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}



	/**
	 * @param phoneNumber
	 *            the phoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}



	/**
	 * @param countryCode
	 *            the countryCode to set
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}



	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(Boolean active) {
		this.active = active;
	}
	

public void setGmtEpochTime(Long gmtEpochTime) {
		this.gmtEpochTime = gmtEpochTime;
	}

/**
 * @param ridingLimitationStatus
 *            the ridingLimitationStatus to set
 */
public void setRidingLimitationStatus(Integer ridingLimitationStatus) {
	this.ridingLimitationStatus = ridingLimitationStatus;
}

	public void setMinAvailableBalance(Long minAvailableBalance) {
		this.minAvailableBalance = minAvailableBalance;
	}


	/**
	 * @param verifications
	 *            the verifications to set
	 */
	public void setVerifications(CustomerVerificationBean verifications) {
		this.verifications = verifications;
	}




	/**
	 * @return the dateRegistered
	 */
	public Long getDateRegistered() {
		return dateRegistered;
	}


	
	public String getServerTimezone() {
		return serverTimezone;
	}



	public void setDateRegistered(Long dateRegistered) {
		this.dateRegistered = dateRegistered;
	}



	public void setServerTimezone(String serverTimezone) {
		this.serverTimezone = serverTimezone;
	}
	
	/**
	 * Primitive boolean uses the is prefix, so the bean property is corporateUser.
	 */
	public boolean isCorporateUser() {
		return corporateUser;
	}

	public void setCorporateUser(boolean corporateUser) {
		this.corporateUser = corporateUser;
	}

	
	

	public String getReferralCode() {
		return referralCode;
	}



	/**
	 * As with isCorporateUser, this and isRefCodeRegistered expose the properties referrable and
	 * refCodeRegistered.
	 */
	public boolean isReferrable() {
		return referrable;
	}

	
	public boolean isRefCodeRegistered() {
		return refCodeRegistered;
	}



	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}



	public void setReferrable(boolean referrable) {
		this.referrable = referrable;
	}

		
	public void setRefCodeRegistered(boolean refCodeRegistered) {
		this.refCodeRegistered = refCodeRegistered;
	}

	
	
	
	
	@Override
	public String toString() {
		// Prints every field, including email, phone number and the nested verifications; a new
		// field appears here only if added by hand.
		return "CustomerInfoBean [email=" + email + ", operatorName=" + operatorName + ", operatorID=" + operatorID + ", operatorCurencyCode=" + operatorCurencyCode + ", distributorName=" + distributorName + ", distributorPromoCode=" + distributorPromoCode + ", distributorID=" + distributorID + ", companyName=" + companyName + ", firstName=" + firstName + ", secondName=" + secondName + ", lastName=" + lastName + ", imageURL="
				+ imageURL + ", phoneNumber=" + phoneNumber + ", countryCode=" + countryCode + ", active=" + active + ", gmtEpochTime=" + gmtEpochTime + ", dateRegistered=" + dateRegistered + ", serverTimezone=" + serverTimezone + ", corporateUser=" + corporateUser + ", referralCode=" + referralCode + ", referrable=" + referrable + ", refCodeRegistered="
				+ refCodeRegistered + ", ridingLimitationStatus=" + ridingLimitationStatus + ", minAvailableBalance=" + minAvailableBalance + ", verifications=" + verifications + "]";
	}

	
	

}
