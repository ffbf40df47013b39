/*
 * Sends an invitation bean to the server through the proxy as a background task with the default
 * progress message, and completes with a null result for the callback.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.easytaxi.services.mappmodel.client.InvitationBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;

class Task_send_invitation extends Task_abstract_base<Object>
{
    private InvitationBean data;

    public Task_send_invitation(SingletonsHolder singletonsHolder, InvitationBean data,
            IFinishTaskCallback<Object> callback)
    {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
        this.data = data;
    }

    @Override
    protected Object runTask() throws Exception
    {
        // Any exception from the proxy propagates out of runTask to the base task.
        proxy.proxiSendInvitation(data);
        return null;
    }
}
