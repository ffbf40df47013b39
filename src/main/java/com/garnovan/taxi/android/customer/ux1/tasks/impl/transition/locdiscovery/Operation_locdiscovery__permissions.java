/*
 * Checks that location permission is granted and that the location providers are usable, and turns
 * each failure into a location-discovery AppTransitionError. When permission is present, it tells
 * the discovery model and the main activity on the UI thread, then reads the provider status. If
 * the providers are unusable, it starts an asynchronous settings analysis on the locator. It then
 * polls two static volatile fields until a result arrives or 4000 ms pass, and attaches whatever
 * it got to the error. Because the fields are static, a second concurrent analysis would reset the
 * result and the start time shared with the first.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.locdiscovery;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalStartupDiscoveryResponse;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;
import com.garnovan.taxi.android.customer.ux1.utils.LocationUtils;
import com.garnovan.taxi.android.customer.ux1.utils.PermissionsUtil;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceSettingsListener;
import com.garnovan.taxi.android.lib.locator_v2.LocSourceSettingsResult;

public class Operation_locdiscovery__permissions {

    /**
     * return: locReliabilityExtendedType
     */
    public static int execute(final SingletonsHolder singletonsHolder, final Transition_abstract_base transition, boolean detailedAction) {
        if (!detailedAction) {
            transition.updateProgressDialogMessage(R.string.progress_message__location_checking_settings);
        }

        // Without permission the error reports only whether the permission request can still be
        // made; the provider status is not read at all.
        if (!PermissionsUtil.hasPermissionForLocationAccess()) {
            boolean canRequestPermissionFix = PermissionsUtil.canRequestPermissionFixForLocation(singletonsHolder.activityContext);
            throw AppTransitionError.forLocationDiscovery(new LocalStartupDiscoveryResponse(canRequestPermissionFix));
        } else {
            // This block runs on every call that finds permission, so the two calls from the
            // discovery step trigger these callbacks twice.
            U.postToUIThreadAndWait(new RunnableX() {
                @Override
                public void runx() {
                    singletonsHolder.model.startupAuthModel.discovery.on_permissions_fixed();
                    MainActivityTmp.getInstance().onPermissionForLocationAccessOkInDiscoveryScreen();
                }
            });

            int locReliabilityExtendedType = LocationUtils.getStatusForLocationProviders();
            if (!LocationUtils.areProvidersUsableForStatus(locReliabilityExtendedType)) {
                // The settings analysis is started only on this failure path, and its result may
                // be null when it times out.
                LocSourceSettingsResult autoSettingsResponse = analyzeAutoSettings(singletonsHolder);
                throw AppTransitionError.forLocationDiscovery(new LocalStartupDiscoveryResponse(locReliabilityExtendedType, null, autoSettingsResponse));
            }

            return locReliabilityExtendedType;
        }
    }
    
    /**
     * Elapsed-realtime timestamp of the latest analysis start; both the timeout check and the
     * callback's log measure from it.
     */
    private static volatile long analyzeStartRealTime;
    /**
     * Written by the locator callback and read by the polling loop, which may run on different
     * threads, hence volatile; null means no result yet.
     */
    private static volatile LocSourceSettingsResult locSourceSettingsResult;

    /**
     * Returns the settings result, or null if none arrived in time. The result is checked before
     * the clock on each pass, so a result that lands right at the deadline is still returned. For
     * example, a result at 3900 ms ends the loop on the next pass, while no result by 4001 ms
     * elapsed ends it with null.
     */
    private static LocSourceSettingsResult analyzeAutoSettings(final SingletonsHolder singletonsHolder) {
        analyzeLocationSettingsWithNewAPI(singletonsHolder);

        final int MAX_TIMEOUT = 4000;
        // wait for the asynchronous settings result or the timeout
        while (true) {
            if (locSourceSettingsResult != null) {
                L.warn("[trackloc_task] found locSourceSettingsResult: <non_null>");
                break;
            }

            long diff = SystemClock.elapsedRealtime() - analyzeStartRealTime;
            if (diff > MAX_TIMEOUT) {
                L.warn("     ** timeout while waiting for locSourceSettingsResult [diff: " + diff + "], locSourceSettingsResult: " + locSourceSettingsResult);
                L.warn("[trackloc_task] timeout while waiting for locSourceSettingsResult [diff: " + diff + "], locSourceSettingsResult: " + locSourceSettingsResult);
                break;
            }
        }

        return locSourceSettingsResult;
    }

    private static void analyzeLocationSettingsWithNewAPI(final SingletonsHolder singletonsHolder) {
        ILocSourceSettingsListener listener = new ILocSourceSettingsListener() {
            @Override
            public void onSettingsResolved(LocSourceSettingsResult res) {
                implonSettingsResolved(res);
            }
        };

        L.warn("[trackloc_task] call analyzeLocationSettings");
        // The result is cleared and the start time set before the request, so a callback fired
        // during analyzeLocationSettings is not wiped out and its log measures from the right
        // start.
        locSourceSettingsResult = null;
        analyzeStartRealTime = SystemClock.elapsedRealtime();
        singletonsHolder.locSourceProvider.analyzeLocationSettings(listener);
    }

    private static void implonSettingsResolved(LocSourceSettingsResult res) {
        L.warn("[trackloc_task] implonSettingsResolved [time: " + (SystemClock.elapsedRealtime() - analyzeStartRealTime) + "], res: " + res);
        locSourceSettingsResult = res;
    }
}
