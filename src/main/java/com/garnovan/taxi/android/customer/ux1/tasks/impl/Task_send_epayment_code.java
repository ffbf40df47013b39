/*
 * Sends an e-payment code to the server through the proxy as a background task; the callback
 * receives a null result.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;

class Task_send_epayment_code extends Task_abstract_base<Object>
{
    private String epaymentCode;

    public Task_send_epayment_code(SingletonsHolder singletonsHolder, String epc,
            IFinishTaskCallback<Object> callback)
    {
        // Passes 0 where the other tasks pass a progress message resource id.
        super(singletonsHolder, 0, callback);
        this.epaymentCode = epc;
    }

    @Override
    protected Object runTask() throws Exception
    {
        proxy.proxiSendEpaymentCode(epaymentCode);
        return null;
    }
}
