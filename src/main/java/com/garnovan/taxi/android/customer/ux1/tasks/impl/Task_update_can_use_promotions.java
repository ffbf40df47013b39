/*
 * Refreshes the logged-in user's payment instruments and profile from the server, and copies
 * selected flags into the model's logged-user info on the UI thread. If the user may still enter a
 * referral code and one is saved for their email, that code is then checked against the server.
 * When the code went through the referrer-registration path, the user data is fetched a second
 * time. Errors in the code check are only logged, while errors while loading user data fail the
 * task. The result is the requestType passed in, returned unchanged.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerInfoBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;

class Task_update_can_use_promotions extends Task_abstract_base<Object>
{
    /**
     * When set, an underscore is appended to the saved code before it is sent.
     */
    public static boolean injectError;
    public static volatile boolean injectNetworkError;

    private final String email;
    private final Object requestType;
    private final String distributorPromoCode;

    public Task_update_can_use_promotions(SingletonsHolder singletonsHolder, Object requestType,
            IFinishTaskCallback<Object> callback)
    {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);

        this.requestType = requestType;
        // Email and distributor code are read once here; the email keys both the saved referral
        // code and the saved bonus.
        this.email = model.getLoggedUserInfo().getEmail();
        this.distributorPromoCode = model.getLoggedUserInfo().getUserDistributorCode();
    }

    @Override
    protected Object runTask() throws Exception
    {
        LocalLoggedUserInfo userInfo = updateUserData();

        // checkPromoCode returns true only when it took the registration path without throwing,
        // whatever the server answered.
        boolean needCheck = checkPromoCode(userInfo);
        if(needCheck)
        {
            userInfo = updateUserData();
        }

        return requestType;
    }

    private LocalLoggedUserInfo updateUserData()
    {
        // paymentInstruments
        LocalPaymentInstrumentsSummary summary = proxy.getPaymentInstrumentsSummary();
        int numPaymInstruments = summary.getNumberOfPaymentInstruments();

        // profile
        CustomerInfoBean custInfo = proxy.proxiGetProfile();
        // A fresh object is built from the profile, and only the fields copied below reach the
        // model's existing user info.
        final LocalLoggedUserInfo userInfo = new LocalLoggedUserInfo(custInfo);

        // paymInstr into userInfo
        userInfo.setPaymentInstruments(summary.instruments);

        // The worker waits for the UI-thread copy, so the model is updated before updateUserData
        // returns.
        U.postToUIThreadAndWait(new RunnableX()
        {
            @Override
            public void runx()
            {
                model.getLoggedUserInfo().setIsReferrableRaw(userInfo.isReferrableRaw());
                model.getLoggedUserInfo().setIsRefCodeRegistered(userInfo.isRefCodeRegistered());
                model.getLoggedUserInfo().setHasVerifiedMobileNumber(userInfo.hasVerifiedMobileNumber());
                model.getLoggedUserInfo().setPaymentInstruments(userInfo.getPaymentInstruments());
                model.getLoggedUserInfo().setHasVerifiedCard(userInfo.hasVerifiedCard());
            }
        });

        return userInfo;
    }

    private boolean checkPromoCode(LocalLoggedUserInfo userInfo)
    {
        try
        {
            if(!ProtectedScreensHelper.canEnterCodeInEnterReferralCodeScreen(userInfo))
                return false;

            String refCode = AppPreferences.getSavedReferralCode(email);
            // With no saved code there is nothing to check, and the stored bonus is left as it
            // was.
            if(refCode.length() == 0)
                return false;

            if(injectError)
                refCode += "_";

            boolean useRegisterReferrerCode = false;

            boolean all_payment_instr_ok = userInfo.hasVerifiedCard() && userInfo.hasVerifiedMobileNumber();
            // Registration is chosen only when the card and mobile number are verified and a
            // payment instrument is registered; otherwise the code is only verified.
            if(all_payment_instr_ok && userInfo.hasRegisteredPaymentInstrument())
            {
                // register pending referred users!
                useRegisterReferrerCode = true;
            }

            // register as referrer, or only verify the referrer code
            LocalPromoCodeRegistrationResponse pcrresp;
            if(useRegisterReferrerCode)
                pcrresp = CommonTaskUtils.registerReferrerCode("_auto_update", singletonsHolder, refCode,
                        distributorPromoCode);
            else
                pcrresp = CommonTaskUtils.verifyReferrerCode("_auto_update", singletonsHolder, refCode,
                        distributorPromoCode);

            if(pcrresp.isSuccessfullRegistration())
            {
                long bonusAmount = pcrresp.getBonusAmount();
                AppPreferences.setSavedReferralBonus(email, bonusAmount);
            }
            else
            {
                // A failed registration or verification resets the saved bonus to 0.
                AppPreferences.setSavedReferralBonus(email, 0L);
            }

            return useRegisterReferrerCode;
        }
        catch(Throwable x)
        {
            L.warn("  ** x in checkPromoCode", x);
        }

        return false;
    }
}
