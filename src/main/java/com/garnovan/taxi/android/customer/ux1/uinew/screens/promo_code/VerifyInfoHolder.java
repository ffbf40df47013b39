/*
 * Records which account verifications a promo-code flow requires and counts how many of them the
 * logged user has met. Each MODE has a static factory that fixes the three requirement flags: the
 * share mode requires all three, and every other mode requires only a verified mobile number. The
 * counting methods query the stored user info on each call, so results follow its state at call
 * time. allCriteriasVerified compares the done count with the required count.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

public class VerifyInfoHolder {
    public static enum MODE {
        REGISTER_ANY_PROMO_CODE,
        SHARE_REFERRAL_CODE,
        REGISTER_REFERRAL_CODE,
        REGISTER_VOUCHER_CODE,
        EXTERNAL_QR_SCAN
    }

    public final MODE mode;
    public final boolean requiresVerifiedMobileNumber;
    public final boolean requiresRegisteredCard;
    public final boolean requiresVerifiedCard;
    /**
     * Kept by reference and queried on every count call, never copied into the flags.
     */
    private final LocalLoggedUserInfo userInfo;

    public static VerifyInfoHolder createRegisterAnyPromoCodeHolder (LocalLoggedUserInfo userInfo_) {
        return new VerifyInfoHolder(MODE.REGISTER_ANY_PROMO_CODE, true, false, false, userInfo_);
    }

    public static VerifyInfoHolder createShareReferralCodeHolder (LocalLoggedUserInfo userInfo_) {
        return new VerifyInfoHolder(MODE.SHARE_REFERRAL_CODE, true, true, true, userInfo_);
    }

    public static VerifyInfoHolder createRegisterReferralCodeHolder (LocalLoggedUserInfo userInfo_) {
        return new VerifyInfoHolder(MODE.REGISTER_REFERRAL_CODE, true, false, false, userInfo_);
    }

    public static VerifyInfoHolder createRegisterVoucherCodeHolder (LocalLoggedUserInfo userInfo_) {
        return new VerifyInfoHolder(MODE.REGISTER_VOUCHER_CODE, true, false, false, userInfo_);
    }

    public static VerifyInfoHolder createExternalQRScanHolder (LocalLoggedUserInfo userInfo_) {
        return new VerifyInfoHolder(MODE.EXTERNAL_QR_SCAN, true, false, false, userInfo_);
    }

    /**
     * Private so instances come only from the factories, which keeps each mode tied to its fixed
     * flag combination.
     */
    private VerifyInfoHolder (
            MODE mode_,
            boolean requiresVerifiedMobileNumber_, boolean requiresRegisteredCard_, boolean requiresVerifiedCard_,
            LocalLoggedUserInfo userInfo_
    ) {
        mode = mode_;
        requiresVerifiedMobileNumber = requiresVerifiedMobileNumber_;
        requiresRegisteredCard = requiresRegisteredCard_;
        requiresVerifiedCard = requiresVerifiedCard_;
        userInfo = userInfo_;
    }

    public boolean isModeRegisterAnyPromoCode () {
        return (mode == MODE.REGISTER_ANY_PROMO_CODE);
    }

    public boolean isModeShareReferralCode () {
        return (mode == MODE.SHARE_REFERRAL_CODE);
    }

    public boolean isModeRegisterReferralCode () {
        return (mode == MODE.REGISTER_REFERRAL_CODE);
    }

    public boolean isModeRegisterVoucherCode () {
        return (mode == MODE.REGISTER_VOUCHER_CODE);
    }

    public boolean isExternalQRScan () {
        return (mode == MODE.EXTERNAL_QR_SCAN);
    }

    /**
     * A criterion counts only when it is both required and satisfied, so the result never exceeds
     * the required total. Example: share mode with verified mobile and registered card but an
     * unverified card gives 2.
     */
    public int getNumberOfDoneVerifications () {
        int verified = 0;
        if (requiresVerifiedMobileNumber && userInfo.hasVerifiedMobileNumber()) {
            ++verified;
        }
        if (requiresRegisteredCard && userInfo.hasRegisteredPaymentInstrument()) {
            ++verified;
        }
        if (requiresVerifiedCard && userInfo.hasVerifiedCard()) {
            ++verified;
        }
        return verified;
    }

    /**
     * Depends only on the flags, not on user state: 3 for share mode, 1 for every other mode.
     */
    public int getTotalNumberOfRequiredVerifications () {
        int total = 0;
        if (requiresVerifiedMobileNumber) {
            ++total;
        }
        if (requiresRegisteredCard) {
            ++total;
        }
        if (requiresVerifiedCard) {
            ++total;
        }
        return total;
    }

    /**
     * Since the done count never exceeds the total, equality means every required criterion is
     * met, e.g. voucher mode with a verified mobile number gives 1 == 1 and returns true.
     */
    public boolean allCriteriasVerified () {
        return (getNumberOfDoneVerifications() == getTotalNumberOfRequiredVerifications());
    }

}
