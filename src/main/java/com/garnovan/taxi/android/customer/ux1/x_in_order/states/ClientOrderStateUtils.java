/*
 * Translates server order state ids into the app's local state ids and classifies local states.
 * The mapping table is loaded into two hash maps on the first lookup. A lookup returns the mapped
 * id, or the empty not-in-order id for null, unknown or reason-carrying server states, and the
 * public lookup then folds market dispatching into nearby dispatching. The state predicates take a
 * non-null local id and compare it with TaxiOrderState constants.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.states;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.HashMap;
import java.util.Map;

public class ClientOrderStateUtils {

    /**
     * Set by initHashtables so the table is copied into the maps only once per process.
     */
    private static boolean mapsInitialized = false;

    private static Map<String, String> serverStateIdsToAppStateIdsHash = new HashMap<String, String>();
    /**
     * Server ids whose table row has a third entry, mapped to that entry; presence here marks the
     * state as not handled.
     */
    private static Map<String, String> serverStateIdsToAppStateIdsHasReasons = new HashMap<String, String>();

    /**
     * Server state id, local state id and, for states the client does not handle, a reason.
     */
    private final static String[][] SERVER_TO_CLIENT_STATES_MAPPING = {
            { "CUST_STATE_NA", "" }, { "ORD_DISPATCHABLE", "TAXI_ORDER_DISPATCHING_NEARBY" },
            { "ORD_DISPATCHING", "TAXI_ORDER_DISPATCHING_NEARBY" }, { "ORD_MARKET", "TAXI_ORDER_DISPATCHING_MARKET" },

    { "ORD_DRIVING_TO_CLIENT", "TAXI_ORDER_DRIVING_TO_CLIENT" }, { "ORD_ON_START", "TAXI_ORDER_ON_START" },

    { "ORD_TRAVELING", "TAXI_ORDER_TRAVELLING" }, { "ORD_PAYMENT_WAITING", "TAXI_ORDER_PAYMENT_WAITING" },

    { "ORD_EL_PAYMENT_CONFIRM_WAITING", "TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING", },

    { "ORD_TRIP_ENDED", "", "exotic" }, { "ORD_FIINISH_ORDER", "", "exotic" },

    { "ORD_TERMINATED", "", "exotic" },

    { "ORD_MANUAL_DISPATCHABLE", "TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL_DISPATCHABLE"},
    { "ORD_MANUAL_DISPATCHING", "TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL_DISPATCHING"}, };

    private static void initHashtables() {
        if (mapsInitialized) return;

        mapsInitialized = true;

        serverStateIdsToAppStateIdsHash = new HashMap<String, String>();
        serverStateIdsToAppStateIdsHasReasons = new HashMap<String, String>();

        for (int i = 0; i < SERVER_TO_CLIENT_STATES_MAPPING.length; ++i) {
            serverStateIdsToAppStateIdsHash.put(SERVER_TO_CLIENT_STATES_MAPPING[i][0],
                    SERVER_TO_CLIENT_STATES_MAPPING[i][1]);
            // Only rows with a third element get a reason entry; two-element rows map just to
            // their local id.
            if (SERVER_TO_CLIENT_STATES_MAPPING[i].length >= 3) {
                serverStateIdsToAppStateIdsHasReasons.put(SERVER_TO_CLIENT_STATES_MAPPING[i][0],
                        SERVER_TO_CLIENT_STATES_MAPPING[i][2]);
            }
        }
    }

    public static String getLocalStateIdForServerStateId(String serverId) {
        String res = non_patched__getLocalStateIdForServerStateId(serverId);

        // Market dispatching is reported as ordinary dispatching; e.g. ORD_MARKET maps to
        // TAXI_ORDER_DISPATCHING_MARKET here and is returned as TAXI_ORDER_DISPATCHING_NEARBY.
        if (res.equals(TaxiOrderState.TAXI_ORDER_DISPATCHING_MARKET)) {
            res = TaxiOrderState.TAXI_ORDER_DISPATCHING;
        }

        return res;
    }

    public static String non_patched__getLocalStateIdForServerStateId(String serverId) {
        // Null returns before the maps are built and without logging.
        if (serverId == null) return "";

        initHashtables();

        String res = serverStateIdsToAppStateIdsHash.get(serverId);
        // An id not in the table, e.g. a new server state, is logged to both logs and treated as
        // not in order.
        if (res == null) {
            L.warn("   ** WARN unexpected serverStateId [" + serverId + "] - replace with 'not_in_order'");
            U.logOrderEvent("   ** unexpected serverStateId [" + serverId + "] - replace with 'not_in_order'");
            return "";
        }

        // states with a reason are not handled by the client and count as not in order
        if (serverStateIdsToAppStateIdsHasReasons.get(serverId) != null) {
            U.logOrderEvent(" ** exotic serverStateId [" + serverId + "] - replace with 'not_in_order'");
            return "";
        }

        return res;
    }

    /**
     * Callers must pass a non-null id, since equals is called on it.
     */
    public static boolean stateDispatching(String localStateId) {
        return localStateId.equals(TaxiOrderState.TAXI_ORDER_DISPATCHING)
                || localStateId.equals(TaxiOrderState.TAXI_ORDER_DISPATCHING_MARKET);
    }

    /**
     * Market dispatching is not included here, unlike stateDispatching.
     */
    public static boolean stateDispatchingButClientIsOutOfCar(String localStateId) {
        return localStateId.equals(TaxiOrderState.TAXI_ORDER_DISPATCHING)
                || localStateId.equals(TaxiOrderState.TAXI_ORDER_DRIVING_TO_CLIENT)
                || localStateId.equals(TaxiOrderState.TAXI_ORDER_ON_START);
    }
    
    /**
     * True for every mapped state after a driver is assigned, through the e-payment confirmation
     * wait.
     */
    public static boolean stateHasDispatchedDriver(String localStateId) {
        return localStateId.equals(TaxiOrderState.TAXI_ORDER_DRIVING_TO_CLIENT) 
    			|| localStateId.equals(TaxiOrderState.TAXI_ORDER_ON_START)
                || localStateId.equals(TaxiOrderState.TAXI_ORDER_TRAVELLING)
      			|| localStateId.equals(TaxiOrderState.TAXI_ORDER_PAYMENT_WAITING)
      			|| localStateId.equals(TaxiOrderState.TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING)
        ;
	}


}
