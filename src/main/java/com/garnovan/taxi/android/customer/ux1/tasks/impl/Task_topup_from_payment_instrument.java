/*
 * Tops up from a payment instrument and records how the account balance changed around the call.
 * The balance is read before the top-up and again after it, on success or failure. The difference
 * is logged together with the requested amount, and a failure is still rethrown after logging.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.BalanceMonitorHelper;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentTopupParams;

class Task_topup_from_payment_instrument extends Task_abstract_base<Object>
{
    private LocalPaymentInstrumentTopupParams params;

    public Task_topup_from_payment_instrument(SingletonsHolder singletonsHolder,
            LocalPaymentInstrumentTopupParams data, IFinishTaskCallback<Object> callback)
    {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
        this.params = data;
    }

    @Override
    protected Object runTask() throws Exception
    {
        String amountStr = "" + params.amount;

        BalanceMonitorHelper bmhelper = new BalanceMonitorHelper(singletonsHolder);

        // b+
        try
        {
            // Reading the starting balance is inside the try, so if it fails the catch still reads
            // the after-balance and logs.
            bmhelper.loadBalanceBefore();
            proxy.doTopupFromPaymentInstrument(params);
        }
        catch(Throwable x)
        {
            // The error path passes true and tags the log entry "error_x"; the success path passes
            // false and no tag.
            bmhelper.loadBalanceAfter(true);
            L.warn("[topup_from_payment_instrument] " + bmhelper.getBalanceDiff() + ", " + "req_amount: [" + amountStr + "]");
            CommonTaskUtils.logBalanceChange(bmhelper, "error_x", "[topup: " + amountStr + "]");
            throw x;
        }

        bmhelper.loadBalanceAfter(false);
        L.warn("[topup_from_payment_instrument] " + bmhelper.getBalanceDiff() + ", " + "req_amount: [" + amountStr + "]");
        CommonTaskUtils.logBalanceChange(bmhelper, null, "[topup: " + amountStr + "]");
        // b-
        return null;
    }
}
