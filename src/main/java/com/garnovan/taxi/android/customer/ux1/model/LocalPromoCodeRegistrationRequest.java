/*
 * Holds a promo code, a mode naming the kind of code to register it as, and a flag for skipping
 * voucher checks; the constructor is private, so the four static factories are the only way to
 * build one.
 */
package com.garnovan.taxi.android.customer.ux1.model;

/**
 * Serves as a parameter object and describes a promo code registration (voucher or referral).
 */
public class LocalPromoCodeRegistrationRequest {
	
	/**
	 * The modes are the distinct values 11301, 11302 and 11303; requestForVoucherCode and
	 * requestForStartupVoucherCode both use voucher mode and differ only in disableVoucherChecks.
	 */
	public static final int MODE_VOUCHER_CODE_ONLY = 1301 + 10000;
	public static final int MODE_REFERRAL_CODE_ONLY = 1302 + 10000;
	public static final int MODE_ANY_PROMO_CODE = 1303 + 10000;
	
	public final int mode;

	
	public final String promoCode;
	
	/**
	 * Only requestForStartupVoucherCode sets this to true.
	 */
	public final boolean disableVoucherChecks;
	
	private LocalPromoCodeRegistrationRequest(int mode, String promoCode, boolean disableVoucherChecks) {
		super();
		this.mode = mode;
		this.promoCode = promoCode;
		this.disableVoucherChecks = disableVoucherChecks;
	}

	public static LocalPromoCodeRegistrationRequest requestForVoucherCode(String promoCode) {
		return new LocalPromoCodeRegistrationRequest(MODE_VOUCHER_CODE_ONLY, promoCode, false);
	}
	
	/**
	 * Similar to requestForVoucherCode() method, but with voucher checks disabled.
	 */
	public static LocalPromoCodeRegistrationRequest requestForStartupVoucherCode(String promoCode) {
		return new LocalPromoCodeRegistrationRequest(MODE_VOUCHER_CODE_ONLY, promoCode, true);
	}
	
	public static LocalPromoCodeRegistrationRequest requestForReferralCode(String promoCode) {
		return new LocalPromoCodeRegistrationRequest(MODE_REFERRAL_CODE_ONLY, promoCode, false);
	}
	
	public static LocalPromoCodeRegistrationRequest requestForAnyPromoCode(String promoCode) {
		return new LocalPromoCodeRegistrationRequest(MODE_ANY_PROMO_CODE, promoCode, false);
	}
	
}
