/*
 * Loads the local history pack of the completed-orders type through LocalHistoryPackHelper and the
 * service proxy. The default progress dialog is shown meanwhile, and the loaded pack is passed to
 * the callback as its value.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.LocalHistoryPackHelper;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryPack;

class Task_get_local_history_pack_for_completed_status extends Task_abstract_base<LocalHistoryPack> {
    public Task_get_local_history_pack_for_completed_status(SingletonsHolder singletonsHolder, IFinishTaskCallback<LocalHistoryPack> callback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
    }

    @Override
    protected LocalHistoryPack runTask() throws Exception {
        // 101: history filter for completed orders
        return LocalHistoryPackHelper.loadPack(LocalHistoryPack.TYPE_SEND_TICKET_FROM_MENU, proxy);
    }
}
