/*
 * Saves an address point of interest to the backend, then writes the server id back into the local
 * object and the local POI pack on the UI thread. The object is created or updated depending on
 * whether it already has a server id.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;
import com.garnovan.taxi.customer.core_impl.model.LocalPOIUpdateResponse;

class Task_x_create_or_update_address extends Task_abstract_base<Object> {

    private LocalPOI lpoi;

    public Task_x_create_or_update_address(SingletonsHolder singletonsHolder, LocalPOI lpoi, IFinishTaskCallback<Object> finishTaskCallback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, finishTaskCallback);

        this.lpoi = lpoi;
    }

    @Override
    protected Object runTask() throws Exception {

        int poiId;

        POIBean poiBean = U.createPOIBeanFromLocalPOI(lpoi);

        // an existing server id means update, otherwise the server assigns a new one
        if (lpoi.getServerPoiId() > 0) {
            poiId = lpoi.getServerPoiId();
            proxy.proxiUpdatePOI(poiBean);
        } else {
            // The save response value is parsed as an int. A non-numeric value throws
            // NumberFormatException, which fails the task before any local change.
            poiId = Integer.parseInt(proxy.proxiSavePOI(poiBean).getValue());
        }

        final int fpoiId = poiId;

        // The local writes happen only after the backend call succeeds. Waiting ensures the
        // returned response already carries the updated id.
        U.postToUIThreadAndWait(new RunnableX() {

            @Override
            public void runx() {
                lpoi.setServerPoiId(fpoiId);
                model.getLocalPOIPack().updatePOI_ux4(lpoi);
            }
        });

        // Returns the same lpoi instance, now holding the server id.
        return new LocalPOIUpdateResponse(lpoi, -100);
    }
}
