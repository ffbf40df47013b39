/*
 * Resolves a startup promo code against the downloaded visual service settings rather than a
 * voucher backend call, and builds a voucher result from the outcome. Progress message id 0 is
 * passed to the base, where the other tasks pass the default message resource.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.easytaxi.services.mappmodel.client.VoucherUsageBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;

class Task_verify_startup_promo_code extends Task_abstract_base<Object> {

    private String promoCode;

    public Task_verify_startup_promo_code(SingletonsHolder singletonsHolder, String promoCode,
            IFinishTaskCallback<Object> finishTaskCallback) {
        super(singletonsHolder, 0, finishTaskCallback);

        this.promoCode = promoCode;
    }

    @Override
    protected Object runTask() throws Exception {

        int value = proxy.proxiGetVisualServiceSettings().getRegistrationPromoCodeValue(promoCode);

        VoucherUsageBean vb;

        // Zero counts as accepted. Example: a value of 0 gives ACCEPTED with voucher value 0,
        // while -1 gives VOUCHER_NOT_FOUND with no value set.
        if (value >= 0) {

            vb = new VoucherUsageBean();
            vb.setVoucherUsageStatus(VoucherUsageBean.VoucherUsageStatus.ACCEPTED);
            vb.setVoucherValue(value);

        } else {
            vb = new VoucherUsageBean();
            vb.setVoucherUsageStatus(VoucherUsageBean.VoucherUsageStatus.VOUCHER_NOT_FOUND);
        }

        return new LocalPromoCodeRegistrationResponse(promoCode, vb);
    }
}
