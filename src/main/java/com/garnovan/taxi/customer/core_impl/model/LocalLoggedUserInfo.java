/*
 * Wraps the server's customer record for the logged-in user and adds state that the client changes
 * locally. Identity, operator and company data are read straight from the wrapped bean on each
 * call. Verification flags, referral flags, phone parts and the required balance are copied from
 * the bean once, in the constructor; after that, only the setters change them, and the bean is not
 * updated. Balance, corporate limits, payment instruments, the uploaded image and the order block
 * time start unset and are filled in by setters.
 */
package com.garnovan.taxi.customer.core_impl.model;

import android.graphics.Bitmap;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerInfoBean;

import java.util.List;

public class LocalLoggedUserInfo {
	
	// the source object
	private final CustomerInfoBean info;
	
	// a temporary uploaded image
	private Bitmap uploadedProfileImage;
	
	// finance data
	private LocalAccountBalanceInfo balanceInfo;
	
	// corporate
	private LocalCorpLimitsSummary corpLimits;

	// Payment Instruments
	private List<LocalPaymentInstrumentInfo> pymentInstruments;
	/**
	 * Both values are derived in setPaymentInstruments and stay 0 and false until it is first
	 * called.
	 */
	private int numberOfPaymentInstruments;
	private boolean hasRegisteredCard;

	// Phone-verification
	private String xxFullPhoneNumber;
	private String xxphoneCountryCode;
	private String xxphoneNumber;
	private boolean hasVerifiedMobileNumber;
	// forces hasVerifiedMobileNumber() to true
	public boolean hack_hasVerifiedMobileNumber;
	// forces hasRegisteredPaymentInstrument() to true
	public boolean hack_hasRegisteredCard;
	// Card-verification
	private boolean hasVerifiedCard;
	// distributor -> app
	private String appDistributorCode;
	
	// Referral prog.
	private boolean isReferrable;
	private boolean isRefCodeRegistered;
	
	/**
	 * Starts at 0 and changes only through its setter.
	 */
	private long blockAccessToOrdersUntilRealTime;
	private long requiredAvailableBalance;
	
	public LocalLoggedUserInfo(CustomerInfoBean info) {
		this.info = info;
		
		// If the bean has no verifications object, both the phone flag and the card flag start as
		// false.
		hasVerifiedMobileNumber = this.info.getVerifications() != null && this.info.getVerifications().isPhoneVerified();
		hasVerifiedCard = this.info.getVerifications() != null && this.info.getVerifications().isCardVerified();

		isReferrable = this.info.isReferrable();
		isRefCodeRegistered = this.info.isRefCodeRegistered();
		
		xxphoneCountryCode = this.info.getCountryCode();
		// Null parts become empty strings, so formatPhone and the phone getters never receive null
		// from the constructor.
		if (xxphoneCountryCode == null) {
			xxphoneCountryCode = "";
		}
		xxphoneNumber = this.info.getPhoneNumber();
		if (xxphoneNumber == null) {
			xxphoneNumber = "";
		}
		xxFullPhoneNumber = UC.formatPhone(xxphoneCountryCode, xxphoneNumber);

		// A null minimum balance is stored as 0.
		requiredAvailableBalance = (this.info.getMinAvailableBalance() != null)
				? (this.info.getMinAvailableBalance())
				: (0);
	}
	
	/**
	 * A null timestamp is returned as 0. A warning is logged whenever the result is 0, so a real 0
	 * sent by the server also logs one.
	 */
	public long getGmtEpochTime() {
		long res = (this.info.getGmtEpochTime() != null) ? (this.info.getGmtEpochTime()) : (0);
		if (res == 0) {
			L.warn(" ** (res == 0) in getGmtEpochTime [" + info + "]");
		}
		return res;
	}

	public long getTimeRegistered() {
		long res = (this.info.getDateRegistered() != null) ? (this.info.getDateRegistered()) : (0);
		if (res == 0) {
			L.warn(" ** (res == 0) in getTimeRegistered [" + info + "]");
		}
		return res;
	}
	
	public boolean isCorporateUser() {
		return this.info.isCorporateUser();
	}
	
	
	public String getFirstName() {
		return this.info.getFirstName();
	}

	public String getLastName() {
		return this.info.getLastName();
	}
	
	public String getEmail() {
		return this.info.getEmail();
	}

	public String getImageURL() {
		return this.info.getImageURL();
	}

	public boolean isActive() {
		return this.info.getActive();
	}

	// user-distributor <-> user-operator
	
	public int getUserDistributorID() {
		return this.info.getDistributorID();
	}

	public String getUserDistributorName() {
		return this.info.getDistributorName();
	}

	public int getOperatorID() {
		return this.info.getOperatorID();
	}

	public String getOperatorName() {
		return this.info.getOperatorName();
	}

	public String getOperatorCurencyCode() {
		return this.info.getOperatorCurencyCode();
	}

	public String getCompanyName() {
		return this.info.getCompanyName();
	}
	
	public String getReferralCode() {
		return this.info.getReferralCode();
	}

	/**
	 * Returns the raw server flag (or the last value set). isReferrableInTaxistarsApp also
	 * requires the distributor code check.
	 */
	public boolean isReferrableRaw() {
		return isReferrable;
	}
	
	public void setIsReferrableRaw(boolean isReferrable) {
		this.isReferrable = isReferrable;
	}
	
	public boolean isRefCodeRegistered() {
		return isRefCodeRegistered;
	}
	
	public void setIsRefCodeRegistered(boolean isRefCodeRegistered) {
		this.isRefCodeRegistered = isRefCodeRegistered;
	}
	
	// normalized service for TaxistarsApp
	public boolean isReferrableInTaxistarsApp() {
		// True only when the raw flag is set and the user's distributor promo code is one of the
		// environment's app codes.
		return isReferrable && isDistributorCodeForLoggedUserIncludedInAppDistributorCodes(); 
	}
	

	public Bitmap getUploadedProfileImage() {
		return this.uploadedProfileImage;
	}

	public void setUploadedProfileImage(Bitmap uploadedProfileImage) {
		this.uploadedProfileImage = uploadedProfileImage;
	}

	public LocalAccountBalanceInfo getBalanceInfo() {
		return this.balanceInfo;
	}
	
	public void setBalanceInfo(LocalAccountBalanceInfo balanceInfo) {
		this.balanceInfo = balanceInfo;
	}

	public LocalCorpLimitsSummary getCorpLimits() {
		return this.corpLimits;
	}
	
	public void setCorpLimits(LocalCorpLimitsSummary corpLimits) {
		this.corpLimits = corpLimits;
	}
	
	public boolean hasRegisteredPaymentInstrument() {
		if (hack_hasRegisteredCard) {
			return true;
		} else {
			return hasRegisteredCard;
		}
	}
	
	public int getNumberOfPaymentInstruments() {
		return numberOfPaymentInstruments;
	}
	
	public List<LocalPaymentInstrumentInfo> getPaymentInstruments() {
		return this.pymentInstruments;
	}
	
	/**
	 * Precondition: the list must not be null, because size() is called on it. An empty list sets
	 * hasRegisteredCard to false and the count to 0.
	 */
	public void setPaymentInstruments(List<LocalPaymentInstrumentInfo> pymentInstruments) {
		this.pymentInstruments = pymentInstruments;
		hasRegisteredCard = this.pymentInstruments.size() > 0;
		numberOfPaymentInstruments = this.pymentInstruments.size();
	}
	
	public String getFullPhoneNumber() {
		return xxFullPhoneNumber;
	}
	
	public String getCountryCode() {
		return xxphoneCountryCode;
	}
	
	public String getPhoneNumber() {
		return xxphoneNumber;
	}
	
	/**
	 * Unlike the constructor, this does not replace null arguments with empty strings. The
	 * formatted full number is rebuilt so that it matches the two parts.
	 */
	public void updatePhoneNumber(String phoneCountryCode, String phoneNumber) {
		this.xxphoneCountryCode = phoneCountryCode;
		this.xxphoneNumber = phoneNumber;
		xxFullPhoneNumber = UC.formatPhone(xxphoneCountryCode, xxphoneNumber);
	}
	
	public boolean hasVerifiedMobileNumber() {
		if (hack_hasVerifiedMobileNumber) {
			return true;
		} else {
			return hasVerifiedMobileNumber;
		}
	}
	
	public void setHasVerifiedMobileNumber(boolean res) {
		this.hasVerifiedMobileNumber = res;
	}
	
	/**
	 * Sets the flag first and then the phone parts. It has the same null handling as
	 * updatePhoneNumber.
	 */
	public void setHasVerifiedMobileNumber(boolean res, String phoneCountryCode, String phoneNumber) {
		setHasVerifiedMobileNumber(res);
		updatePhoneNumber(phoneCountryCode, phoneNumber);
	}
	
	public boolean hasVerifiedCard() {
		return hasVerifiedCard;
	}

	public void setHasVerifiedCard(boolean hasVerifiedCard) {
		this.hasVerifiedCard = hasVerifiedCard;
	}
	
	// general service 
	public boolean isDistributorCodeForLoggedUserIncludedInAppDistributorCodes() {
		// Scans the environment's code array one entry at a time. A null user code never matches,
		// so the result is false. Example: if the user code is "A" and the array is {"B","A"}, the
		// second pass returns true.
		String userDistributorCode = getUserDistributorCode();
		for (int i = 0; i < DevConstants.get_env_app_distributor_promo_codes().length; i++) {
			if (userDistributorCode != null && userDistributorCode.equals(DevConstants.get_env_app_distributor_promo_codes()[i])) {
				return true;
			}
		}
		return false;
	}
	
	public String getUserDistributorCode() {
		return this.info.getDistributorPromoCode();
	}

	public void setAppDistributorCode(String appDistributorCode) {
		this.appDistributorCode = appDistributorCode;
	}
	
	/**
	 * If no app code has been set, the method logs a warning with a Throwable to capture the call
	 * stack, then falls back to the user's distributor promo code.
	 */
	public String getAppDistributorCode() {
		if (appDistributorCode != null) {
			return appDistributorCode;
		} else {
			L.warn("    ** missing appDistributorCode", new Throwable());
			return getUserDistributorCode();
		}
	}

	public long getBlockAccessToOrdersUntilRealTime() {
		return blockAccessToOrdersUntilRealTime;
	}
	
	public void setBlockAccessToOrdersUntilRealTime(long blockAccessToOrdersUntilRealTime) {
		this.blockAccessToOrdersUntilRealTime = blockAccessToOrdersUntilRealTime;
	}

	public long getRequiredAvailableBalance() {
		return requiredAvailableBalance;
	}
	
	public void setRequiredAvailableBalance(long requiredAvailableBalance) {
		this.requiredAvailableBalance = requiredAvailableBalance;
	}
	
}
