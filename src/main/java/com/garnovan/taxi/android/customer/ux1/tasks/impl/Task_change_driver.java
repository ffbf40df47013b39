/*
 * Calls the proxy's change-driver operation while the default progress dialog is shown.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.U;

class Task_change_driver extends Task_abstract_base<Object> {
    public Task_change_driver(SingletonsHolder singletonsHolder, Object taskId, IFinishTaskCallback<Object> callback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
        this.taskId = taskId;
    }

    @Override
    protected Object runTask() throws Exception {
        U.logOrderEvent("[Task_change_driver] call proxiChangeDriver");
        proxy.proxiChangeDriver();
        // Returns the opaque taskId given at construction, so the callback can tell which request
        // finished.
        return taskId;
    }

    private final Object taskId;
}
