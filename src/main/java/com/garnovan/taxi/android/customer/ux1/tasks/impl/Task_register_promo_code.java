/*
 * Builds a promo-code registration from a request and runs it as a background task; the callback
 * receives the registration response. The constructor reads the code from the request and the
 * distributor code from the logged-in user's info, so both must be available when the task is
 * created.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;

public class Task_register_promo_code extends Task_abstract_base<LocalPromoCodeRegistrationResponse> {

    private final LocalPromoCodeRegistrationRequest request;
    private final String promoCode;
    private final String distributorPromoCode;

    public Task_register_promo_code(SingletonsHolder singletonsHolder, LocalPromoCodeRegistrationRequest data,
            IFinishTaskCallback<LocalPromoCodeRegistrationResponse> callback) {

        super(singletonsHolder, R.string.progress_dialog_default_message, callback);

        this.request = data;
        // The request is dereferenced here, so a null request fails when the task is built rather
        // than when it runs.
        this.promoCode = request.promoCode;
        this.distributorPromoCode = model.getLoggedUserInfo().getUserDistributorCode();
        progresszOrderOffset = 3;
    }

    @Override
    protected LocalPromoCodeRegistrationResponse runTask() throws Exception {
        LocalPromoCodeRegistrationResponse res = CommonTaskUtils.xregisterPromoCode("", singletonsHolder, promoCode,
                request.mode, request.disableVoucherChecks, distributorPromoCode);
        return res;
    }
}
