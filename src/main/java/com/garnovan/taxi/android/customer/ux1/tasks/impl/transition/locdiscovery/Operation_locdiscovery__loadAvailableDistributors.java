/*
 * For registration flows, looks up the operator that serves the startup location and stores it in
 * the visual service settings. The promo codes from the dev constants and the coordinates go to
 * the distributor-coverage proxy call. The resulting operator id is written into the config, and
 * the config is then handed to the model on the UI thread while the caller waits.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.locdiscovery;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.client.ServiceCoverage;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalServerConfig;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_locdiscovery__loadAvailableDistributors {
    public static void execute(final SingletonsHolder singletonsHolder, final Transition_abstract_base transition, final LocSourceBean startupLocation) {
        transition.updateProgressDialogMessage(R.string.progress_message__location_operator_discovery);

        String distributorPromoCodesRaw = DevConstants.env_app_distributor_promo_codes_raw;
        final LocalServerConfig serverConfig = singletonsHolder.proxy.proxiGetVisualServiceSettings();
        ServiceCoverage serviceCoverage = singletonsHolder.proxy.proxiGetDistributorCoverage(distributorPromoCodesRaw, startupLocation.getLatitude(), startupLocation.getLongitude());
        // A null coverage gives a null operator id, and that null is still written, so the config
        // holds no operator for new registrations rather than keeping an older one.
        Integer operatorId = serviceCoverage != null ? serviceCoverage.getOperatorID() : null;

        serverConfig.setOperatorIdForNewRegistrations(operatorId);

        U.postToUIThreadAndWait(new RunnableX() {
            @Override
            public void runx() {
                // The model is only written inside the UI-thread block, while the two proxy calls
                // above run on the calling thread.
                singletonsHolder.model.setLocalServerConfig(serverConfig);
            }
        });
    }
}
