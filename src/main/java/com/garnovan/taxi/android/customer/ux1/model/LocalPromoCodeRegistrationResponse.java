/*
 * Holds the outcome of registering one promo code, either as a voucher or as a referral code; each
 * constructor fills one of voucherUsageBean and refCodeRegistrationResponse and sets the other to
 * null. isVoucherRegistrationResponse, which only tests voucherUsageBean for null, decides which
 * branch the success checks, bonus lookup and toString follow. Voucher getters read
 * voucherUsageBean and referral getters read refCodeRegistrationResponse with no null check, so
 * callers must know the response kind before calling them.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.RefCodeRegistrationResponse;
import com.garnovan.easytaxi.services.mappmodel.client.VoucherUsageBean;

public class LocalPromoCodeRegistrationResponse {
    
    public final String promoCode;
    
    public final VoucherUsageBean voucherUsageBean;
    
    public final RefCodeRegistrationResponse refCodeRegistrationResponse;
    
    /**
     * Passing a null bean here yields an object that isVoucherRegistrationResponse treats as a
     * referral response.
     */
    public LocalPromoCodeRegistrationResponse(String promoCode, VoucherUsageBean voucherUsageBean) {
        super();
        this.promoCode = promoCode;
        this.voucherUsageBean = voucherUsageBean; 
        refCodeRegistrationResponse = null;
    }
    
    public LocalPromoCodeRegistrationResponse(String promoCode, RefCodeRegistrationResponse refCodeRegistrationResponse) {
        super();
        this.promoCode = promoCode;
        this.voucherUsageBean = null; 
        this.refCodeRegistrationResponse = refCodeRegistrationResponse;
    }
    
    public boolean isVoucherRegistrationResponse() {
        return voucherUsageBean != null;
    }

    public int getVoucherUsageStatusCode() {
        return voucherUsageBean.getVoucherUsageStatusCode();
    }
    
    public String getVoucherUsageStatus() {
        return voucherUsageBean.getVoucherUsageStatus();
    }

    public boolean isSuccessfullRegistration() {
        return isSuccessfullVoucherRegistration() || isSuccessfullReferralCodeRegistration();
    }
    
    /**
     * Success means the status code equals the code of
     * VoucherUsageBean.VoucherUsageStatus.ACCEPTED; for a referral response the first test fails
     * and no voucher getter runs.
     */
    public boolean isSuccessfullVoucherRegistration() {
        return isVoucherRegistrationResponse() && (getVoucherUsageStatusCode() == VoucherUsageBean.VoucherUsageStatus.ACCEPTED.getCode()); 
    }
    
    /**
     * The negated voucher test comes first, so the referral bean is read only when
     * voucherUsageBean is null.
     */
    public boolean isDriverReferralCode() {
        return (!isVoucherRegistrationResponse()) && (refCodeRegistrationResponse.isDriver());
    }
    
    public boolean isSuccessfullReferralCodeRegistration() {
        return (!isVoucherRegistrationResponse()) && (getReferralCodeRegistrationCode() == RefCodeRegistrationResponse.RefCodeRegistration.SUCCESS.getCode());
    }
    
    /**
     * Unlike the other accessors, this checks both fields for null and falls back to "N/A", so it
     * can be called on any instance.
     */
    public String getRegistrationStatusAsString() {
        if (voucherUsageBean != null) {
            return "" + voucherUsageBean.getVoucherUsageStatusCode() + " / " + voucherUsageBean.getVoucherUsageStatus();
        } else if (refCodeRegistrationResponse != null) {
            return "" + refCodeRegistrationResponse.getRegistrationCode() + " / " + refCodeRegistrationResponse.getRegistrationStatus();
        } else {
            return "N/A";
        }
    }
    
    public int getReferralCodeRegistrationCode() {
        return refCodeRegistrationResponse.getRegistrationCode();
    }
    
    public String getReferralCodeRegistrationStatus() {
        return refCodeRegistrationResponse.getRegistrationStatus();
    }
    
    /**
     * A missing voucher value counts as 0; the warning is logged only when the voucher status is
     * ACCEPTED.
     */
    public long getVoucherBonus() {
        Integer nn = voucherUsageBean.getVoucherValue();
        if (nn == null) {
            if (getVoucherUsageStatusCode() == VoucherUsageBean.VoucherUsageStatus.ACCEPTED.getCode()) {
                L.warn(" ** (nn == null) in getVoucherValue()");
            }
            return 0;
        }
        
        return nn;
    }
    
    /**
     * A missing bonus amount counts as 0 and always logs a warning.
     */
    public long getReferralCodeBonusForThisUser() {
        Long ll = refCodeRegistrationResponse.getBonusAmount();
        if (ll == null) {
            L.warn(" ** (ll == null) in getReferralCodeBonusForThisUser()");
            return 0;
        } else {
            return ll;
        }
    }
    
    /**
     * Picks the voucher or the referral bonus by response kind; the voucher's Integer value is
     * widened to long.
     */
    public long getBonusAmount() {
        return isVoucherRegistrationResponse() ? getVoucherBonus() : getReferralCodeBonusForThisUser();
    }
    
    @Override
    public String toString() {
        if (isVoucherRegistrationResponse()) {
            return "LocalPromoCodeRegistrationResponse[bonus: " + getVoucherBonus() + 
                    ", promoCode: " + promoCode + 
                    ", from voucher: " + getVoucherUsageStatusCode() + " / " + getVoucherUsageStatus() + "]";
        } else {
            return "LocalPromoCodeRegistrationResponse[bonus: " + getReferralCodeBonusForThisUser() + 
                    ", promoCode: " + promoCode + 
                    ", from referral: " + getReferralCodeRegistrationCode() + " / " + getReferralCodeRegistrationStatus() + "]";
            
        }
    }
    
}
