/*
 * Runs the location discovery step of a startup transition and never returns normally: it ends by
 * throwing either a location-discovery error or a request for the next screen. It checks
 * permission and provider settings, then polls for a usable startup location, then checks the
 * settings again to get the provider status for any error report. With a location in hand it loads
 * either the operator for a new registration or the service coverage. It then records the exit on
 * the shared discovery model and throws the screen transition. The enter and done events bracket
 * every run, including failed ones.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.locdiscovery;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.model.LocalStartupDiscoveryResponse;
import com.garnovan.taxi.android.customer.ux1.model.LocationDiscoveryInfo;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_6_1_ConfirmDistributorForRegistration;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class Operation_locdiscovery {
    static SingletonsHolder singletonsHolder;

    public static void execute(final SingletonsHolder singletonsHolder, final Transition_abstract_base transition) {
        StartupEventsHelper.onDiscoverLocationTaskEnter();
        try {
            singletonsHolder.model.startupAuthModel.discovery.on_step();

            // Passing false shows the "checking settings" progress message, and a missing
            // permission or unusable providers throws here, before any location polling starts.
            Operation_locdiscovery__permissions.execute(singletonsHolder, transition, false);
            LocSourceBean startupLocation = Operation_locdiscovery__startupLocation.execute(singletonsHolder, transition);

            // Passing true skips the progress message. The returned provider status is used only
            // in the no-location error below. This second check can still throw if the providers
            // became unusable while the location was being polled.
            int locationProvidersStatus = Operation_locdiscovery__permissions.execute(singletonsHolder, transition, true);

            // Null means the poll ran out its time with a last reading of neither type 13 nor 12,
            // so the error carries the provider status and no server response.
            if (startupLocation == null) {
                throw AppTransitionError.forLocationDiscovery(new LocalStartupDiscoveryResponse(locationProvidersStatus, null /* serverResponse */));
            }

            // Both branches finish their model updates before moveToNextScreen throws, so the
            // model is filled before the screen change is requested.
            if (singletonsHolder.model.startupAuthModel.is_locdiscovery_for_register()) {
                Operation_locdiscovery__loadAvailableDistributors.execute(singletonsHolder, transition /* caller */, startupLocation);
            } else {
                Operation_locdiscovery__loadServiceCoverageInfo.execute(singletonsHolder, transition /* caller */, startupLocation);
            }
            moveToNextScreen(singletonsHolder, startupLocation);
        } finally {
            StartupEventsHelper.onDiscoverLocationTaskDone();
        }
    }

    /**
     * Records the exit with the chosen location, then always throws in both branches, so the next
     * screen is handed up through the exception and this method never returns normally.
     */
    private static void moveToNextScreen(final SingletonsHolder singletonsHolder, LocSourceBean baseLocation) {
        StartupAuthTransitionModel startupAuthModel = singletonsHolder.model.startupAuthModel;
        LocationDiscoveryInfo discovery = singletonsHolder.model.startupAuthModel.discovery;
        startupAuthModel.discovery.on_exit(baseLocation);

        // A positive caller mode goes to the distributor confirmation step and removes the screen
        // below once the animation ends; zero or a negative value goes to the home screen.
        if (startupAuthModel.envInfo.locationDiscoveryCallerMode > 0) {
            throw AppTransitionExceptionForNewScreen
                    .create(YLoginWizard_Step_6_1_ConfirmDistributorForRegistration.class, null, UIConstants.REMOVE_ONE_BELOW_AFTER_ANIMATION_COMPLETES);
        } else {
            // The map is recentred on the UI thread, and this thread waits for that, before the
            // exception that replaces the top screen without animation is thrown.
            U.postToUIThreadAndWait(new RunnableX() {
                @Override
                public void runx() {
                    MainActivityTmp.getMapWrapper().centerMapOnGPSPosition();
                }
            });
            throw AppTransitionExceptionForNewScreen
                    .create("SHOW_HOME", null, UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION);
        }
    }
}
