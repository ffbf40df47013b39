/*
 * For flows other than registration, downloads the service coverage for the startup location and
 * publishes it to the model. Model reads and writes happen in blocks posted to the UI thread with
 * postToUIThreadAndWait. The download runs on the calling thread between those blocks. The logged
 * user's distributor code is read first because it is passed to the download together with the
 * coordinates.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.locdiscovery;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceCoverageInfo;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.SyncedObjectHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_locdiscovery__loadServiceCoverageInfo {
    public static void execute(final SingletonsHolder singletonsHolder, final Transition_abstract_base transition, final LocSourceBean startupLocation) {
        transition.updateProgressDialogMessage(R.string.progress_message__location_service_discovery);

        // The holder carries the value out of the UI-thread block, and holder.get relies on
        // postToUIThreadAndWait having run that block before it is called.
        final SyncedObjectHolder<String> holder = new SyncedObjectHolder<String>();
        U.postToUIThreadAndWait(new RunnableX() {
            @Override
            public void runx() {
                holder.set(singletonsHolder.model.getLoggedUserInfo().getAppDistributorCode());
            }
        });
        String appDistributorCode = holder.get();
        final LocalServiceCoverageInfo wrapper = singletonsHolder.proxy.downloadCoverageInfo(startupLocation.getLatitude(), startupLocation.getLongitude(), appDistributorCode);
        U.postToUIThreadAndWait(new Runnable() {
            @Override
            public void run() {
                // The coverage and status 103 are set in the same UI-thread block, so other
                // UI-thread work sees either both or neither.
                singletonsHolder.model.setLocalServiceCoverageInfo(wrapper);
                singletonsHolder.model.setGlobalServicesDetectionStatus(103);
                // The stats centre is seeded from the startup location only when it is unset, so a
                // centre that is already there is kept.
                if (singletonsHolder.model.getStatsCenterPos() == null) {
                    singletonsHolder.model.setStatsCenterPos(new SimpleLocation(startupLocation.getLatitude(), startupLocation.getLongitude()));
                }
            }
        });
    }
}
