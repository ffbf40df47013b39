/*
 * Builds a LocalHistoryPack of recent trips for a given request type. The type decides whether
 * only completed trips are fetched and whether null trip statuses are repaired. loadPack asks
 * ServiceProxy for the last 10 trips and converts them, while extractPack wraps a list the caller
 * already holds. Both go through onlyCompletedTrips, which throws for unknown request types.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryPack;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;

import java.util.List;

public class LocalHistoryPackHelper {

    public static LocalHistoryPack loadPack(int reqType, ServiceProxy serviceProxy) throws Exception {
        // onlyCompletedTrips is evaluated first, so an unknown reqType throws before any request
        // reaches serviceProxy.
        boolean onlyCompletedTrips = onlyCompletedTrips(reqType);
        boolean fixNullStatus = fixNullStatus(reqType);
        TripHistoryBean[] tripHistoryBeans;
        // Send-ticket and low-rating types fetch completed trips only. Pre-order check, troll
        // protection and not-done types fetch trips of any status.
        if (onlyCompletedTrips) {
            tripHistoryBeans = serviceProxy.proxiGetLastTrips(10);
        } else {
            tripHistoryBeans = serviceProxy.proxiGetLastTripsAnyStatus(10);
        }
        List<LocalTripHistoryInfo> localTripHistoryInfoList;
        // Only TYPE_PRE_ORDER_CHECK takes the null-status fix path.
        if (fixNullStatus) {
            localTripHistoryInfoList = LocalTripHistoryInfo.extractWithFixNullStatus(tripHistoryBeans);
        } else {
            localTripHistoryInfoList = LocalTripHistoryInfo.extract(tripHistoryBeans);
        }
        // The pack records which filter was used, so consumers know whether non-completed trips
        // may be present.
        return new LocalHistoryPack(localTripHistoryInfoList, reqType, onlyCompletedTrips);
    }

    /**
     * No network call is made; the list is used as given, and its contents are not checked against
     * the completed-only flag stored in the pack.
     */
    public static LocalHistoryPack extractPack(int reqType, List<LocalTripHistoryInfo> localTripHistoryInfoList) {
        boolean onlyCompletedTrips = onlyCompletedTrips(reqType);
        return new LocalHistoryPack(localTripHistoryInfoList, reqType, onlyCompletedTrips);
    }

    //#####################################################################################
    // util
    //#####################################################################################

    // known request types are 100..104
    private static boolean onlyCompletedTrips(int reqType) {
        if (reqType == LocalHistoryPack.TYPE_PRE_ORDER_CHECK) {
            return false;
        } else if ((reqType == LocalHistoryPack.TYPE_SEND_TICKET_FROM_MENU) || (reqType == LocalHistoryPack.TYPE_ORDER_COMPLETED_WITH_LOW_RATING)) {
            return true;
        } else if ((reqType == LocalHistoryPack.TYPE_ORDER_CANCELED_TROLL_PROTECTION) || (reqType == LocalHistoryPack.TYPE_ORDER_NOT_DONE_COMMON)) {
            return false;
        } else {
            // An unknown type is logged and then thrown as an unchecked exception, which
            // propagates out of both loadPack and extractPack.
            L.warn("    ** unexpected reqType [" + reqType + "]");
            throw new RuntimeException("    ** unexpected reqType [" + reqType + "]");
        }
    }

    private static boolean fixNullStatus(int reqType) {
        boolean fixNullStatus;
        // This must list the same request types as onlyCompletedTrips; a type added there but not
        // here still makes loadPack throw.
        if (reqType == LocalHistoryPack.TYPE_PRE_ORDER_CHECK) {
            fixNullStatus = true;
        } else if ((reqType == LocalHistoryPack.TYPE_SEND_TICKET_FROM_MENU) || (reqType == LocalHistoryPack.TYPE_ORDER_COMPLETED_WITH_LOW_RATING) || (reqType == LocalHistoryPack.TYPE_ORDER_CANCELED_TROLL_PROTECTION) || (reqType == LocalHistoryPack.TYPE_ORDER_NOT_DONE_COMMON)) {
            fixNullStatus = false;
        } else {
            L.warn("    ** unexpected reqType [" + reqType + "]");
            throw new RuntimeException("    ** unexpected reqType [" + reqType + "]");
        }
        return fixNullStatus;
    }
}
