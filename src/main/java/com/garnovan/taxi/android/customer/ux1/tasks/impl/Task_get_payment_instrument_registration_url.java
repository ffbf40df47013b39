/*
 * Asks the service proxy for payment instrument registration info, built from the given request
 * parameters. The default progress dialog is shown meanwhile, and the returned object is passed to
 * the callback.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentRegistrationInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentRegistrationRequestParams;

class Task_get_payment_instrument_registration_url extends Task_abstract_base<LocalPaymentInstrumentRegistrationInfo> {
    public Task_get_payment_instrument_registration_url(SingletonsHolder singletonsHolder, LocalPaymentInstrumentRegistrationRequestParams params, IFinishTaskCallback<LocalPaymentInstrumentRegistrationInfo> callback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
        this.params = params;
    }

    @Override
    protected LocalPaymentInstrumentRegistrationInfo runTask() throws Exception {
        // Whatever the proxy returns, including null, becomes the callback's value. A thrown
        // exception goes to onError instead.
        return proxy.getPaymentInstrumentRegisterUrl(params);
    }

    private LocalPaymentInstrumentRegistrationRequestParams params;
}
