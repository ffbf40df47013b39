/*
 * Deletes a POI on the server, then removes the same id from the local POI pack in the model.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.U;

class Task_delete_address extends Task_abstract_base<Object> {
    public Task_delete_address(SingletonsHolder singletonsHolder, int poiId, IFinishTaskCallback<Object> callback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, callback);
        this.poiId = poiId;
    }

    @Override
    protected Object runTask() throws Exception {
        proxy.proxiDeletePOI(poiId);
        // The local delete runs on the UI thread while this worker blocks until it finishes, so
        // the callback fires only after the model is updated. If the server call throws, the local
        // entry is kept.
        U.postToUIThreadAndWait(new RunnableX() {
            public void runx() {
                model.getLocalPOIPack().deletePOI(poiId);
            }
        });
        return null;
    }

    private int poiId;
}
