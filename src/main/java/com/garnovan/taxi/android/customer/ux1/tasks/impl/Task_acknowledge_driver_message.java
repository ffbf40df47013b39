/*
 * Sends an acknowledgement for one driver message id through the service proxy. It has no progress
 * dialog and no callback, so nothing is reported back to a caller.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;

class Task_acknowledge_driver_message extends Task_abstract_base<Object> {
    public Task_acknowledge_driver_message(SingletonsHolder singletonsHolder, int messageId) {
        super(singletonsHolder);
        this.messageId = messageId;
    }

    @Override
    protected Object runTask() throws Exception {
        proxy.acknowledgeDriverMessage(messageId);
        return null;
    }

    private int messageId;
}
