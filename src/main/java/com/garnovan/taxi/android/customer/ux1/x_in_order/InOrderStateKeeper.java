/*
 * Tracks the customer's current taxi order on the main UI thread. Server syncs and dispatch events
 * update one cached order record, which most handlers save to preferences and then install into
 * the model, and a state id string is pushed to registered listeners. Event times are kept as
 * millisecond offsets from the order's creation on the SystemClock elapsed-realtime clock, so the
 * UI's up and down timers are computed against createRealtime. syncOrderCache has to run before
 * the other handlers and the timers, since they dereference the record without a null check. When
 * the dispatched driver changes, the record is rebuilt and a compact history code is folded into
 * oldHistory; getSystemExitSummary later turns all of this into one trip-events line and payment
 * figures.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order;

import android.os.SystemClock;

import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.states.ClientOrderStateUtils;
import com.garnovan.taxi.customer.core_impl.model.PaymentTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds at most one order record at a time; a sync for a different order id replaces it.
 */
public class InOrderStateKeeper {

    /**
     * Returned by getSystemExitSummary. The defaults stay in place when no order is cached, and
     * for any field not yet filled when building the summary throws partway.
     */
    public static class OrderExitSummary {
        public String timeFromOrderCreated = "N/A";
        public String tripEvents = null;
        public String paymentInfo = null;
        public int orderId = 0;
        /**
         * Copied from orderPaymentConfirm with non-positive amounts clamped to zero;
         * paid_via_def_pin holds the card amount.
         */
        public long paid_via_account = 0;
        public long paid_via_def_pin = 0;
        public long paid_via_cash = 0;
    }

    private IPreferences preferences;
    private Model model;

    private List<OrderStateListener> listeners = new ArrayList<OrderStateListener>();
    private CachedOrderInfo cachedOrderInfo;
    /**
     * "N/A" means no state has been set yet; orderDispatchNearby accepts it as a valid prior state
     * without rebuilding.
     */
    private String orderStateId = "N/A";

    /**
     * Kept on this object rather than in the cached record, so it is not persisted and
     * syncOrderCache does not reset it; it only ever grows.
     */
    private int maxNearbyCarsReportedInDispatchMessage;

    /**
     * Must run before syncOrderCache, because preferences and model stay null until it does.
     */
    public void init(SingletonsHolder singletonsHolder) {
        model = singletonsHolder.model;
        preferences = singletonsHolder.preferences;
    }

    /**
     * The new id is stored and broadcast even when it is null or the text "null"; those cases only
     * produce a warning. Listeners are notified before the consistency checks below, so a warning
     * never holds back a state change.
     */
    private void updateOrderStateId(String neworderStateId) {
        if (neworderStateId == null) {
            L.warn("  ** neworderStateId == null in updateOrderStateId [" + neworderStateId + "]", new Throwable());
        }
        if ("null".equals(neworderStateId)) {
            L.warn("  ** 'null'.equals(neworderStateId) in updateOrderStateId [" + neworderStateId + "]", new Throwable());
        }
        this.orderStateId = neworderStateId;

        // The size is re-read on each pass, so a listener added during a callback is notified in
        // the same loop.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onOrderStateChanged(this.orderStateId);
        }

        // States with a dispatched driver should carry a driver email and dispatching states
        // should not; a mismatch is only logged.
        if (cachedOrderInfo != null) {
            if (ClientOrderStateUtils.stateHasDispatchedDriver(orderStateId) && cachedOrderInfo.dispatchedDriverEmail == null) {
                L.warn("   ** stateHasDispatchedDriver and dispatchedDriverEmail == null [" + orderStateId + ", " + cachedOrderInfo.dispatchedDriverEmail + "]");
            }
            if (ClientOrderStateUtils.stateDispatching(orderStateId) && cachedOrderInfo.dispatchedDriverEmail != null) {
                L.warn("   ** stateDispatching and dispatchedDriverEmail != null [" + orderStateId + ", " + cachedOrderInfo.dispatchedDriverEmail + "]");
            }
        } else {
            // missing order info is expected only for the system exit and s2dm disconnected states
            //
            if (!"TAXI_ORDER_SYSTEM_EXIT".equals(orderStateId) && !"TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED".equals(orderStateId))
                L.warn("   ** unexpected cachedOrderInfo == null in updateOrderStateId [" + neworderStateId + "]", new Throwable());
        }
    }

    /**
     * Returns -1 when no record is cached; logDispatchedDriverEmailEvent relies on this value for
     * its log line.
     */
    public int getOrderId() {
        if (cachedOrderInfo == null) {
            L.warn("   ** (cachedOrderInfo == null)", new Throwable());
            return -1;
        }
        return cachedOrderInfo.orderId;
    }

    public boolean hasOrderInfo() {
        return cachedOrderInfo != null;
    }

    public String getDispatchedDriverEmail() {
        if (cachedOrderInfo == null) {
            L.warn("   ** (cachedOrderInfo == null)", new Throwable());
            return null;
        }
        return cachedOrderInfo.dispatchedDriverEmail;
    }

    public String getOrderStateId() {
        return orderStateId;
    }

    /**
     * Replaces the cache with a new instance that keeps only the order id, creation time, driver
     * count, history and the redispatch and delay counters. Every other field goes back to the
     * CachedOrderInfo defaults.
     */
    private void rebuildOnDriverChange(String newdispatchedDriverEmail, String neworderStateId, String logMessage, String logSourceId) {
        // These values are captured before cachedOrderInfo is replaced further down, because the
        // new instance starts from defaults.
        int orderId = cachedOrderInfo.orderId;
        long createRealtime = cachedOrderInfo.createRealtime;
        long dispatchingStartRealtimeOffset = cachedOrderInfo.dispatchingStartRealtimeOffset;

        // append the temp history of the replaced dispatch to the total history
        //
        String totaldiffhistory = cachedOrderInfo.oldHistory + getTempHistory() + "_DRIVERCHANGE_";

        int dispatchedDriversCount = cachedOrderInfo.dispatchedDriversCount;
        CachedOrderInfo oldCachedOrderInfo = cachedOrderInfo;

        String olddispatchedDriverEmail = cachedOrderInfo.dispatchedDriverEmail;

        // Both cases are only logged, and the rebuild goes ahead anyway, even when the email has
        // not changed.
        if (olddispatchedDriverEmail == null && newdispatchedDriverEmail == null) {
            L.warn("   ** (olddispatchedDriverEmail == null && newdispatchedDriverEmail == null) in rebuildOnDriverChange");
        } else if (olddispatchedDriverEmail != null && olddispatchedDriverEmail.equals(newdispatchedDriverEmail)) {
            L.warn("   ** (olddispatchedDriverEmail != null && olddispatchedDriverEmail.equals(newdispatchedDriverEmail)) in rebuildOnDriverChange");
        }
        
        cachedOrderInfo = new CachedOrderInfo();
        cachedOrderInfo.orderId = orderId;
        cachedOrderInfo.dispatchedDriverEmail = newdispatchedDriverEmail;
        cachedOrderInfo.dispatchedDriversCount = dispatchedDriversCount;
        cachedOrderInfo.newcounterDelaysForAllDispatches = oldCachedOrderInfo.newcounterDelaysForAllDispatches;
        cachedOrderInfo.newcounterRedispatchedOnDriverChange = oldCachedOrderInfo.newcounterRedispatchedOnDriverChange;
        // The count goes up only when a driver is set. For example, a count of 2 stays 2 when the
        // driver is dropped and becomes 3 when another driver replaces them.
        if (cachedOrderInfo.dispatchedDriverEmail != null) {
            cachedOrderInfo.dispatchedDriversCount++;
        }

        // old set and new set gives "replace"; old set and new null gives "reset"; old null and
        // new set gives "set".
        String diffEvent = (olddispatchedDriverEmail != null) ?
                (cachedOrderInfo.dispatchedDriverEmail != null ? "replace" : "reset") :
                (cachedOrderInfo.dispatchedDriverEmail != null ? "set" : " ?? unknown");
        logDispatchedDriverEmailEvent(diffEvent, logSourceId + "_rebuildOnDriverChange");

        cachedOrderInfo.oldHistory = totaldiffhistory;
        cachedOrderInfo.createRealtime = createRealtime;

        // dispatching restarts now if a driver was dropped
        //
        if (olddispatchedDriverEmail == null) {
            cachedOrderInfo.dispatchingStartRealtimeOffset = dispatchingStartRealtimeOffset;
        } else {
            // Example: an order created at elapsed 100000 whose driver is dropped at 160000 gets
            // an offset of 60000, so getUpTimer__DispatchingStart counts from zero again.
            cachedOrderInfo.dispatchingStartRealtimeOffset = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime;
        }

        // The dispatch handlers pass a null state, so the new record keeps the default market flag
        // and they set it themselves afterwards.
        if ("TAXI_ORDER_DISPATCHING_MARKET".equals(neworderStateId)) {
            cachedOrderInfo.lastDispatchingIsOnMarket = true;
        }
    }


    /**
     * Sync order cache to S2DM info
     *
     * @param neworderId
     * @param neworderStateId
     * @param newdispatchedDriverEmail
     * @param status_requestTime
     * @param status_serverNowTime
     */
    public void syncOrderCache(int neworderId, String neworderStateId, String newdispatchedDriverEmail,
                               long status_requestTime, long status_serverNowTime) {
        U.assertInMainUIThread();

        boolean detectedOrderChange = false;
        // A change can only be detected against a record that is already in memory; the first sync
        // after startup never counts as a change.
        if (cachedOrderInfo != null && cachedOrderInfo.orderId != neworderId) {
            L.warn("   ** detectedOrderChange [" + cachedOrderInfo.orderId + " / " + neworderId + "]");
            detectedOrderChange = true;
        }

        // load order info from preferences (null if none is saved for this order)
        //
        cachedOrderInfo = CachedOrderInfo.loadCachedOrderInfo(preferences, neworderId);
        // When the order id changed, any record found in preferences for the new id is discarded
        // and a fresh one is built.
        if (detectedOrderChange != false && cachedOrderInfo != null) {
            L.warn("   ** (detectedOrderChange && cachedOrderInfo != null)");
            cachedOrderInfo = null;
        }
        if (cachedOrderInfo == null) {
            cachedOrderInfo = new CachedOrderInfo();

            cachedOrderInfo.orderId = neworderId;
            cachedOrderInfo.dispatchedDriverEmail = newdispatchedDriverEmail;
            if (cachedOrderInfo.dispatchedDriverEmail != null) {
                cachedOrderInfo.dispatchedDriversCount++;

                L.warn("   * strange case - (cachedOrderInfo.dispatchedDriverEmail != null) - dispatchedDriverEmail: " + cachedOrderInfo.dispatchedDriverEmail + " (maybe s2dm entered with unknown existing order)");
            }

            String diffEvent = (detectedOrderChange) ? (cachedOrderInfo.dispatchedDriverEmail != null ? "** reinit_email" : "** reinit_null") :
                               (cachedOrderInfo.dispatchedDriverEmail != null ? "init_email" : "init_null");
            logDispatchedDriverEmailEvent(diffEvent, "syncOrder");

            // Both readings are taken back to back, so dispatchingStartRealtimeOffset comes out at
            // about zero and the dispatch timer starts at order creation.
            cachedOrderInfo.createRealtime = SystemClock.elapsedRealtime();
            cachedOrderInfo.dispatchingStartRealtimeOffset = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime;
        } else {
            // True for any change of email, including from a driver to null, so every driver
            // change goes through rebuildOnDriverChange.
            if (cachedOrderInfo.dispatchedDriverEmail != null && !cachedOrderInfo.dispatchedDriverEmail.equals(newdispatchedDriverEmail)
            ||  cachedOrderInfo.dispatchedDriverEmail == null && newdispatchedDriverEmail != null)
            {
                // The server state is passed so that a market dispatch state sets
                // lastDispatchingIsOnMarket on the rebuilt record.
                rebuildOnDriverChange(newdispatchedDriverEmail, neworderStateId, "[syncOrderCache] diff newdispatchedDriverEmail [" + cachedOrderInfo.dispatchedDriverEmail + " / " + newdispatchedDriverEmail + "]", "syncOrder");
            }
        }

        // adjust the order creation time by the server time info
        //
        if (status_requestTime > 0) {
            long diff0 = status_serverNowTime - status_requestTime;
            if (diff0 < 0) {
                L.warn("    ** (diff0 < 0) [" + status_serverNowTime + " / " + status_requestTime + "]");
                diff0 = 0;
            }
            long adjustedCreatedAt = SystemClock.elapsedRealtime() - diff0;
            long deltaAdj = adjustedCreatedAt - cachedOrderInfo.createRealtime;
            final long MAX_ADJ = 3 * 1000L;
            if ((deltaAdj > MAX_ADJ) || (deltaAdj < -MAX_ADJ)) {
                cachedOrderInfo.createRealtime = adjustedCreatedAt;
                if (DevConstants.dumpNetworkTraffic) {
                    L.log("  adjust order createRealtime based on server time info - diff: " + diff0 + ", createRealtime: " + cachedOrderInfo.createRealtime + " (" + status_serverNowTime + " / " + status_requestTime + ") (" + SystemClock.elapsedRealtime() + " / " + cachedOrderInfo.createRealtime + ")");
                }
            }
        }

        // A negative offset would read as "dispatching not started", so it is reset to the time
        // since creation and the dispatch timer restarts from now.
        if (cachedOrderInfo.dispatchingStartRealtimeOffset < 0) {
            L.warn("   ** (cachedOrderInfo.dispatchingStartRealtimeOffset < 0) [" + cachedOrderInfo.dispatchingStartRealtimeOffset + "]");

            cachedOrderInfo.dispatchingStartRealtimeOffset = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime;
        }

        // save it to persistent storage and install in model
        //
        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);
    }


    /**
     * originalAtaDiff is read as an ETA offset from order creation. A non-positive value leaves
     * the cached ETA alone. Otherwise the record must exist, because it is dereferenced without a
     * check.
     */
    public void refreshETAFromOrder() {
        U.assertInMainUIThread();

        long originalAtaDiff = model.getLocalOrderServerInfo().getOriginalAtaDiff();

        if (originalAtaDiff <= 0) {
            // keep the cached offset intact
            return;
        }

        //
        // minor differences are ignored to avoid needless preferences writes
        //
        long diffBetweenEtas = originalAtaDiff - cachedOrderInfo.taxiETARealtimeOffset;
        // Changes of 7 s or less are ignored. With a cached 300000, a new 305000 is skipped but
        // 310000 replaces it and is saved.
        if (diffBetweenEtas > 7*1000 || diffBetweenEtas < -7*1000) {
            // Details are logged only when an ETA was already set, not on the first assignment.
            if (cachedOrderInfo.taxiETARealtimeOffset > 0) {
                L.warn("[ddiffBetweenEtas] ** diffBetweenEtas: " + diffBetweenEtas);

                L.warn("[ddiffBetweenEtas] old1: " + cachedOrderInfo.taxiETARealtimeOffset);
                L.warn("[ddiffBetweenEtas] old2: " + new Date(getLocalTimeForRealtimeOffsetAgainstOrderCreated(cachedOrderInfo.taxiETARealtimeOffset)));

                L.warn("[ddiffBetweenEtas] new1: " + originalAtaDiff);
                L.warn("[ddiffBetweenEtas] new2: " + new Date(getLocalTimeForRealtimeOffsetAgainstOrderCreated(originalAtaDiff)));
            }

            cachedOrderInfo.taxiETARealtimeOffset = originalAtaDiff;
            CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
            cachedOrderInfo.installInfoInModel(model);

            U.logOrderEvent("[s2dm_helper] taxiETARealtimeOffset - refresh: " + cachedOrderInfo.taxiETARealtimeOffset);
        }
    }

    /**
     * Wall-clock time now, minus the elapsed time since creation, gives the wall-clock creation
     * time; adding the offset converts it into a wall-clock time. Returns -1 when no record is
     * cached.
     */
    private long getLocalTimeForRealtimeOffsetAgainstOrderCreated(long taxiETARealtimeOffset) {
        U.assertInMainUIThread();
        if (cachedOrderInfo == null)
            return -1;

        long createdRealtimeAgo = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime;
        return System.currentTimeMillis() - createdRealtimeAgo + taxiETARealtimeOffset;
    }

    public void updateOrderStateIdForExistingOrder(String newOrderStateId) {
        updateOrderStateId(newOrderStateId);
    }

    /**
     * Handles a "dispatching to nearby cars" report and sets the state to nearby dispatching.
     */
    public void orderDispatchNearby(int dispatchAttemptsInfo, int dispatchTotalCarsInfo, int dispatchNearbyCarsInfo) {
        U.assertInMainUIThread();

        // Read before a rebuild below resets it to false.
        boolean wasInDispachedPhase = cachedOrderInfo.newisInDispachedPhase;
        // A dispatched driver at this point means the order is being dispatched again, so the
        // driver is dropped through a rebuild. A non-dispatching state also forces a rebuild even
        // without a driver.
        if (cachedOrderInfo.dispatchedDriverEmail != null) {
            rebuildOnDriverChange(null, null, " [orderDispatchNearby] dispatchedDriverEmail != null [" + cachedOrderInfo.dispatchedDriverEmail + "]", "orderDispatchNearby");
        } else if (!"N/A".equals(this.orderStateId) && !"TAXI_ORDER_DISPATCHING_NEARBY".equals(this.orderStateId) && !"TAXI_ORDER_DISPATCHING_MARKET".equals(this.orderStateId)) {
            L.warn("   * unexpected case in orderDispatchNearby - orderStateId: " + orderStateId + ", dispatchedDriverEmail: " + cachedOrderInfo.dispatchedDriverEmail + "");
            rebuildOnDriverChange(null, null, " [orderDispatchNearby] orderStateId is not dispatching [" + orderStateId + "]", "orderDispatchNearby");
        }

        // .. can come after dispatch on market
        //
        if (cachedOrderInfo.lastDispatchingIsOnMarket)
            return;

        // redispatch after the order was already dispatched
        if (wasInDispachedPhase) {
            cachedOrderInfo.newisInDispachedPhase = false;
            // This counter is copied across rebuilds, so it counts redispatches over the whole
            // order and drives the "r" flag in the exit summary.
            cachedOrderInfo.newcounterRedispatchedOnDriverChange++;
        }

        cachedOrderInfo.lastDriverPosIsReal = false;
        cachedOrderInfo.lastDispatchingIsOnMarket = false;
        cachedOrderInfo.lastDispatchingAttemptsInfo = dispatchAttemptsInfo;
        cachedOrderInfo.lastDispatchingTotalCarsInfo = dispatchTotalCarsInfo;
        cachedOrderInfo.lastDispatchingNearbyCarsInfo = dispatchNearbyCarsInfo;

        // Keeps the highest nearby car count seen since this object was created.
        if (this.maxNearbyCarsReportedInDispatchMessage < dispatchNearbyCarsInfo) {
            this.maxNearbyCarsReportedInDispatchMessage = dispatchNearbyCarsInfo;
        }

        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);

        updateOrderStateId("TAXI_ORDER_DISPATCHING_NEARBY");
    }

    /**
     * Unlike orderDispatchNearby, a prior "N/A" state also forces a rebuild here.
     */
    public void orderDispatchOnMarket() {
        if (cachedOrderInfo.dispatchedDriverEmail != null) {
            rebuildOnDriverChange(null, null, " [orderDispatchOnMarket] dispatchedDriverEmail != null [" + cachedOrderInfo.dispatchedDriverEmail + "]", "orderDispatchOnMarket");
        } else if (!"TAXI_ORDER_DISPATCHING_NEARBY".equals(this.orderStateId) && !"TAXI_ORDER_DISPATCHING_MARKET".equals(this.orderStateId)) {
            L.warn("   * unexpected case in orderDispatchOnMarket - orderStateId: " + orderStateId + ", dispatchedDriverEmail: " + cachedOrderInfo.dispatchedDriverEmail + "");
            rebuildOnDriverChange(null, null, " [orderDispatchOnMarket] orderStateId is not dispatching [" + orderStateId + "]", "orderDispatchOnMarket");
        }

        cachedOrderInfo.lastDriverPosIsReal = false;
        // The reported state is nearby dispatching, so the market distinction is visible only
        // through this flag and isDispatchingOnMarket.
        cachedOrderInfo.lastDispatchingIsOnMarket = true;

        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);

        // always sent as nearby
        //
        updateOrderStateId("TAXI_ORDER_DISPATCHING_NEARBY");
    }

    /**
     * Marks the driver position as real; the dispatch handlers clear the mark again.
     */
    public void orderNewDriverPosition(float newdriverPosLatitude, float newdriverPosLongitude) {
        U.assertInMainUIThread();

        cachedOrderInfo.lastDriverPosIsReal = true;
        cachedOrderInfo.lastDriverPosLatitude = newdriverPosLatitude;
        cachedOrderInfo.lastDriverPosLongitude = newdriverPosLongitude;
        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);
    }
    
    /**
     * The ETA becomes now plus the delay. Example: created at 100000, now 400000, delay 5 minutes
     * gives an offset of 300000 + 300000 = 600000, so the arrival down timer reads 300000.
     */
    public void orderDelay(int delayMinutesAInfo) {
        cachedOrderInfo.taxiIsETADelayed = true;
        cachedOrderInfo.taxiETARealtimeOffset = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime +
                                                delayMinutesAInfo * 60 * 1000;
        // Copied across rebuilds, so it counts delays over every dispatch and sets the "D" flag in
        // the exit summary.
        cachedOrderInfo.newcounterDelaysForAllDispatches++;
        U.logOrderEvent("[s2dm_helper]  etaRealtimeOffset: " + cachedOrderInfo.taxiETARealtimeOffset);

        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);
    }

    public void orderTaxiDispatched(String taxiDispatchedDriverEmail) {
        U.assertInMainUIThread();

        // The simple path applies only when no driver is cached and a driver email is given; any
        // other mix goes through a rebuild with the given email.
        if (cachedOrderInfo.dispatchedDriverEmail != null || taxiDispatchedDriverEmail == null) {
            L.warn("   * unexpected case in orderTaxiDispatched - cachedOrderInfo.dispatchedDriverEmail: " + cachedOrderInfo.dispatchedDriverEmail + ", newdispatchedDriverEmail: " + taxiDispatchedDriverEmail + "");
            rebuildOnDriverChange(taxiDispatchedDriverEmail, null, "[orderTaxiDispatched] diff dispatchedDriverEmail [" + cachedOrderInfo.dispatchedDriverEmail + " / " + taxiDispatchedDriverEmail + "]", "orderTaxiDispatched");
        } else {
            cachedOrderInfo.dispatchedDriverEmail = taxiDispatchedDriverEmail;
            if (cachedOrderInfo.dispatchedDriverEmail != null) {
                cachedOrderInfo.dispatchedDriversCount++;
            }
            logDispatchedDriverEmailEvent("set", "orderTaxiDispatched");
        }

        // Dispatch time relative to creation; after this, getUpTimer__TaxiDispatched and the
        // change-driver window measure from here.
        cachedOrderInfo.taxiDispatchedRealtimeOffset = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime;
        // Makes the next orderDispatchNearby count as a redispatch.
        cachedOrderInfo.newisInDispachedPhase = true;

        // and sync ETA based on new dispatch
        //
        int originalEta = model.getLocalOrderServerInfo().getOriginalEta();
        // originalEta is in seconds. Example: a dispatch offset of 120000 with originalEta 420
        // gives an ETA offset of 540000. A negative ETA keeps the previous offset.
        if (originalEta >= 0) {
            cachedOrderInfo.taxiETARealtimeOffset = cachedOrderInfo.taxiDispatchedRealtimeOffset + originalEta * 1000;
            U.logOrderEvent("[s2dm_helper] taxiETARealtimeOffset - dispatched: " + cachedOrderInfo.taxiETARealtimeOffset);
        } else {
            U.logOrderEvent("[s2dm_helper] taxiETARealtimeOffset - dispatched: N/A");
        }

        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);

        updateOrderStateId("TAXI_ORDER_DRIVING_TO_CLIENT");
    }

    public void orderOnStart() {
        U.assertInMainUIThread();

        // getDownTimer__TaxiOnStart counts three minutes down from this offset, and the history
        // shows "s" from here on.
        cachedOrderInfo.taxiOnStartRealtimeOffset = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime;

        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);

        updateOrderStateId("TAXI_ORDER_ON_START");
    }

    public void orderChargingStart() {
        U.assertInMainUIThread();

        // No state change; this offset only turns the history "s" into "S" and feeds
        // getUpTimer__ChargingWhileWaiting.
        cachedOrderInfo.taxiOnChargingStartRealtimeOffset = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime;
        
        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);
    }

    public void orderInTravelling() {
        U.assertInMainUIThread();

        // Sets the "t" flag of the exit summary and the start of getUpTimer__TravelingWithClient.
        cachedOrderInfo.taxiTravelingWithClientRealtimeOffset = SystemClock.elapsedRealtime() - cachedOrderInfo.createRealtime;

        CachedOrderInfo.saveCachedOrderInfo(preferences, cachedOrderInfo);
        cachedOrderInfo.installInfoInModel(model);

        updateOrderStateId("TAXI_ORDER_TRAVELLING");
    }

    public void orderTripEnded() {
        U.assertInMainUIThread();

        // Only sets the "c" flag read by getSystemExitSummary; nothing is saved or installed here.
        cachedOrderInfo.newisTripEndedDisplayed = true;
    }

    public void orderRequestElectronicPayment() {
        U.assertInMainUIThread();

        // Sets the "e" flag read by getSystemExitSummary.
        cachedOrderInfo.newisEpaymentScreenDisplayed = true;

        updateOrderStateId("TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING");
    }

    public void orderTripEndWithCode(String paymentCodeAInfo) {
        U.assertInMainUIThread();

        updateOrderStateId("TAXI_ORDER_PAYMENT_WAITING");
    }

    public void on_s2dm_disconnected() {
        U.assertInMainUIThread();

        // This is one of the two states where updateOrderStateId accepts a missing order record.
        updateOrderStateId("TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED");
    }

    public void on_state_system_exit() {
        U.assertInMainUIThread();

        updateOrderStateId("TAXI_ORDER_SYSTEM_EXIT");
    }

    /**
     * Records compact payment strings for the exit summary. Only the in-memory record is changed.
     */
    public void orderPaymentConfirm(String paymentTimeAInfo, String paymentCostAInfo, PaymentTypes paymentTypeAInfo,
                                    long paymentAmountA, long paymentAmountB,
                                    long paymentCashAmount, long paymentPersonalAccountAmount, long paymentCardAmount,
                                    int epaymentExtendedFailureCodeA, int epaymentExtendedFailureCodeB, String epaymentExtendedFailureStringA) {
        U.assertInMainUIThread();

        // Card letter: MAESTRO gives R, VISA gives V, MASTERCARD gives M, anything else, including
        // null, gives O.
        String cardletter = "O";
        if ("MAESTRO".equals(epaymentExtendedFailureStringA)) {
            cardletter = "R";
        } else if ("VISA".equals(epaymentExtendedFailureStringA)) {
            cardletter = "V";
        } else if ("MASTERCARD".equals(epaymentExtendedFailureStringA)) {
            cardletter = "M";
        }

        // compact payment info: account / card / cash
        //
        String newPaymentDebugInfo1 = "_" + paymentTimeAInfo + "_";
        // Three positions for account, card and cash, each "#" when unused. Example: no account,
        // 500 by VISA and 200 cash gives "_t_#VC" for time t.
        newPaymentDebugInfo1 += paymentPersonalAccountAmount > 0 ? "A" : "#";
        newPaymentDebugInfo1 += paymentCardAmount > 0 ? cardletter : "#";
        newPaymentDebugInfo1 += paymentCashAmount > 0 ? "C" : "#";
        cachedOrderInfo.newPaymentDebugInfo1 =  newPaymentDebugInfo1;

        String newPaymentDebugInfo2 = paymentTimeAInfo + " ";
        newPaymentDebugInfo2 += paymentAmountA;
        int cntNonZeroPayments = 0;
        if (paymentPersonalAccountAmount > 0) {
            cntNonZeroPayments++;
        }
        if (paymentCardAmount > 0) {
            cntNonZeroPayments++;
        }
        if (paymentCashAmount > 0) {
            cntNonZeroPayments++;
        }
        // The per-source breakdown is added only when at least two sources are positive, for
        // example "t 700 [A0 + V500 + C200]" when paymentAmountA is 700.
        if (cntNonZeroPayments > 1) {
            newPaymentDebugInfo2 += " [A" + paymentPersonalAccountAmount + " + " + cardletter + paymentCardAmount + " + C" + paymentCashAmount + "]";
        }

        cachedOrderInfo.newPaymentDebugInfo2 =  newPaymentDebugInfo2;
        // Non-positive amounts are stored as zero so the summary never reports negative payments.
        cachedOrderInfo.newPaymentDebugInfo2__paid_via_account = (paymentPersonalAccountAmount <= 0)? 0: paymentPersonalAccountAmount;
        cachedOrderInfo.newPaymentDebugInfo2__paid_via_def_pin = (paymentCardAmount <= 0)? 0: paymentCardAmount;
        cachedOrderInfo.newPaymentDebugInfo2__paid_via_cash = (paymentCashAmount <= 0)? 0: paymentCashAmount;
    }


    /**
     * Builds the history code for the current dispatch: attempts as two digits (zero-padded below
     * 10) plus "m" for market, or "?" when there are none, then "_", then "d" once dispatched,
     * then "s", "S" or "." for the start and charging stage. For example, three market attempts
     * with a started, charging ride give "03m_dS". rebuildOnDriverChange appends this code to
     * oldHistory.
     */
    public String getTempHistory() {
        U.assertInMainUIThread();

        String r = "";
        try {
            boolean hasAssign = cachedOrderInfo.lastDispatchingAttemptsInfo > 0;
            boolean hasDriver = cachedOrderInfo.taxiDispatchedRealtimeOffset >= 0;
            boolean hasCar = cachedOrderInfo.taxiOnStartRealtimeOffset >= 0;
            boolean hasCharging = cachedOrderInfo.taxiOnChargingStartRealtimeOffset >= 0;

            r = "";
            r += (hasAssign) ? ((cachedOrderInfo.lastDispatchingAttemptsInfo < 10) ? "0" : "") + cachedOrderInfo.lastDispatchingAttemptsInfo + (cachedOrderInfo.lastDispatchingIsOnMarket ? "m" : "") : "?";

            r += "_";
            r += (hasDriver) ? "d" : ".";
            r += (hasCar) ? (hasCharging ? "S" : "s") : ".";
        } catch (Throwable e) {
            L.warn("     xx in getTempSummary", e);
        }
        return r;
    }

    public OrderExitSummary getSystemExitSummary(String exitCode) {
        U.assertInMainUIThread();

        OrderExitSummary summary = new OrderExitSummary();
        // With no record, the caller gets the default summary.
        if (cachedOrderInfo == null) {
            return summary;
        }

        try {
            summary.orderId = cachedOrderInfo.orderId;

            long now = SystemClock.elapsedRealtime();
            summary.timeFromOrderCreated = U.formatTime(now - cachedOrderInfo.createRealtime);

            boolean hasAssign = cachedOrderInfo.lastDispatchingAttemptsInfo > 0;
            boolean hasDriver = cachedOrderInfo.taxiDispatchedRealtimeOffset >= 0;
            boolean hasCar = cachedOrderInfo.taxiOnStartRealtimeOffset >= 0;
            boolean hasCharging = cachedOrderInfo.taxiOnChargingStartRealtimeOffset >= 0;
            boolean hasTravelling = cachedOrderInfo.taxiTravelingWithClientRealtimeOffset >= 0;
            boolean hasTripEnd = cachedOrderInfo.newisTripEndedDisplayed;
            boolean hasPayment = cachedOrderInfo.newisEpaymentScreenDisplayed;
            String debugPayment = (cachedOrderInfo.newPaymentDebugInfo1 != null) ? cachedOrderInfo.newPaymentDebugInfo1 : "";
            String debugPayment2 = (cachedOrderInfo.newPaymentDebugInfo2 != null) ? cachedOrderInfo.newPaymentDebugInfo2 : "";
            // Both counters survive rebuilds, so "r" and "D" describe the whole order rather than
            // the last dispatch.
            boolean hasAutoRematch = cachedOrderInfo.newcounterRedispatchedOnDriverChange > 0;
            boolean hasEtaRematch = cachedOrderInfo.newcounterDelaysForAllDispatches > 0;

            // The line is built from oldHistory, then the getTempHistory fields plus "t" and "c",
            // then "_", "e" and the payment code, "|", and the r/D flags. A prefix is chosen from
            // exitCode: cancelByUser gives c, cancelByDriver… gives C, failToDispatch gives f,
            // paid… gives p, ?paid… gives ?p, on_s2dm_no_order… gives L, and anything else gives
            // ?. Example: "p|05_dStc_e_t_#VC|r".
            String sTotal = cachedOrderInfo.oldHistory + "";

            sTotal += (hasAssign) ? ((cachedOrderInfo.lastDispatchingAttemptsInfo < 10) ? "0" : "") + cachedOrderInfo.lastDispatchingAttemptsInfo + (cachedOrderInfo.lastDispatchingIsOnMarket ? "m" : "") : "?";

            sTotal += "_";

            sTotal += (hasDriver) ? "d" : ".";

            sTotal += (hasCar) ? (hasCharging ? "S" : "s") : ".";

            sTotal += (hasTravelling) ? "t" : ".";
            sTotal += (hasTripEnd) ? "c" : ".";

            sTotal += "_";

            sTotal += (hasPayment) ? "e" : ".";
            sTotal += debugPayment;
            //
            sTotal += "|";
            //
            sTotal += (hasAutoRematch) ? "r" : "";
            sTotal += (hasEtaRematch) ? "D" : "";
            //
            summary.tripEvents = (exitCode.equals("cancelByUser")) ? "c|" + sTotal :
                                (exitCode.startsWith("cancelByDriver")) ? "C|" + sTotal :
                                (exitCode.equals("failToDispatch")) ? "f|" + sTotal :
                                (exitCode.startsWith("paid")) ? "p|" + sTotal :
                                (exitCode.startsWith("?paid")) ? "?p|" + sTotal :
                                (exitCode.startsWith("on_s2dm_no_order")) ? "L|" + sTotal
                                /* must not happen */        : "?" + "|" + sTotal;
            // Same payment text as newPaymentDebugInfo2, or "" when no payment was confirmed.
            summary.paymentInfo = debugPayment2;

            summary.paid_via_account = cachedOrderInfo.newPaymentDebugInfo2__paid_via_account;
            summary.paid_via_def_pin = cachedOrderInfo.newPaymentDebugInfo2__paid_via_def_pin;
            summary.paid_via_cash = cachedOrderInfo.newPaymentDebugInfo2__paid_via_cash;
        } catch (Throwable e) {
            L.warn("     xx in getSystemExitSummary", e);
        }
        return summary;
    }

    // ==============

    public interface OrderStateListener {
        /**
         * Receives the new state id, which may be null or "null".
         */
        void onOrderStateChanged(String orderStateId);
    }

    public void addOrderStateListener(OrderStateListener listener) {
        U.assertInMainUIThread();

        // Duplicates are not filtered, so a listener registered twice is notified twice per
        // change.
        listeners.add(listener);
    }

    public void removeOrderStateListener(OrderStateListener listener) {
        U.assertInMainUIThread();

        // Removes a single registration of the listener, per ArrayList.remove(Object).
        listeners.remove(listener);
    }

    // blink phase in half-second steps since the order was created
    //
    public boolean isBlinkPhase1() {
        // True in the first 500 ms of each second since creation. For example, 12300 ms gives true
        // and 12700 ms gives false.
        long createdAt = cachedOrderInfo.createRealtime;
        return ((SystemClock.elapsedRealtime() - createdAt) % 1000) < 500;
    }


    // ============
    //
    // timers
    //

    public long getUpTimer__DispatchingStart() {
        // Up timers return the milliseconds since the event, or Long.MIN_VALUE when the event has
        // not happened.
        U.assertInMainUIThread();
        return calcUpTimerValueForRealtimeOffset(cachedOrderInfo.dispatchingStartRealtimeOffset);
    }

    public long getUpTimer__TaxiDispatched() {
        U.assertInMainUIThread();
        return calcUpTimerValueForRealtimeOffset(cachedOrderInfo.taxiDispatchedRealtimeOffset);
    }
    
    public boolean hasDelayForTaxiArrivalETA() {
        U.assertInMainUIThread();
        return cachedOrderInfo.taxiIsETADelayed;
    }

    /**
     * Unlike the up timers, this goes negative once the ETA has passed.
     */
    public long getDownTimer__TaxiArrivalETA() {
        U.assertInMainUIThread();
        return calcDownTimerValueForRealtimeOffset(cachedOrderInfo.taxiETARealtimeOffset);
    }

    public long getDownTimer__TaxiOnStart() {
        U.assertInMainUIThread();
        // counts down 3 min from on start
        //
        if (cachedOrderInfo.taxiOnStartRealtimeOffset < 0)
            return Long.MIN_VALUE;

        // Example: an onStart offset of 200000 gives a target of 380000, which reaches zero three
        // minutes after the car arrives.
        return calcDownTimerValueForRealtimeOffset(cachedOrderInfo.taxiOnStartRealtimeOffset + (3 * 60 * 1000));
    }

    public long getUpTimer__ChargingWhileWaiting() {
        U.assertInMainUIThread();
        return calcUpTimerValueForRealtimeOffset(cachedOrderInfo.taxiOnChargingStartRealtimeOffset);
    }

    public long getUpTimer__TravelingWithClient() {
        U.assertInMainUIThread();
        return calcUpTimerValueForRealtimeOffset(cachedOrderInfo.taxiTravelingWithClientRealtimeOffset);
    }

    /**
     * return Long.MIN_VALUE if the event has not happened yet
     */
    private long calcUpTimerValueForRealtimeOffset(long actionRealtimeOffset) {
        // Example: createRealtime 100000, offset 60000 and now 190000 give 30000. A negative
        // result is clamped to zero after a warning.
        if (actionRealtimeOffset < 0) {
            return Long.MIN_VALUE;
        }
        long now = SystemClock.elapsedRealtime();
        long res = now - (cachedOrderInfo.createRealtime + actionRealtimeOffset);
        if (res < 0) {
            L.warn("  ** (res < 0) [" + res + "] [" + now + " / " + cachedOrderInfo.createRealtime + " / " + actionRealtimeOffset + "]", new Throwable());
            res = 0;
        }
        return res;
    }

    /**
     * return Long.MIN_VALUE if the event has not happened yet
     */
    private long calcDownTimerValueForRealtimeOffset(long etaRealtimeOffset) {
        // Example: createRealtime 100000, offset 600000 and now 400000 give 300000 left; this is
        // not clamped.
        if (etaRealtimeOffset < 0) {
            return Long.MIN_VALUE;
        }
        long now = SystemClock.elapsedRealtime();
        return cachedOrderInfo.createRealtime + etaRealtimeOffset - now;
    }

    public boolean isDispatchingOnMarket() {
        return cachedOrderInfo.lastDispatchingIsOnMarket;
    }

    /**
     * Like the other dispatch getters, this needs a cached record.
     */
    public int getDispatchingAttemptsInfo() {
        return cachedOrderInfo.lastDispatchingAttemptsInfo;
    }

    public int getDispatchingTotalCarsInfo() {
        return cachedOrderInfo.lastDispatchingTotalCarsInfo;
    }

    public int getDispatchingNearbyCarsInfo() {
        return cachedOrderInfo.lastDispatchingNearbyCarsInfo;
    }

    public int getMaxNearbyCarsReportedInDispatchMessage() {
        return maxNearbyCarsReportedInDispatchMessage;
    }
    
    
    
    //
    // extra stuff
    //

    /**
     * Cancel is allowed in states:
     *   - TAXI_ORDER_DISPATCHING_NEARBY
     *   - TAXI_ORDER_DISPATCHING_MARKET
     *   - TAXI_ORDER_DRIVING_TO_CLIENT
     *   - TAXI_ORDER_ON_START
     */
    public boolean isCancelOrderAllowed() {
        U.assertInMainUIThread();

        // Any other state, including null or "N/A", disallows cancelling.
        return ("TAXI_ORDER_DISPATCHING_NEARBY".equals(orderStateId) ||
                "TAXI_ORDER_DISPATCHING_MARKET".equals(orderStateId) ||
                "TAXI_ORDER_DRIVING_TO_CLIENT".equals(orderStateId) ||
                "TAXI_ORDER_ON_START".equals(orderStateId));
    }

    /**
     * Change driver is allowed if:
     *   - TAXI_ORDER_DRIVING_TO_CLIENT state
     *   - no more than 4 drivers were dispatched for the order
     *   - no more than 1.5 min passed since the dispatch
     */
    public boolean isChangeDriverAllowed() {
        U.assertInMainUIThread();

        if (!"TAXI_ORDER_DRIVING_TO_CLIENT".equals(orderStateId)) {
            return false;
        }

        // The count includes the current driver, so a driver change is allowed while at most four
        // drivers have been dispatched.
        if (cachedOrderInfo.dispatchedDriversCount > 4) {
            return false;
        }

        long timerDispatchFromStart = getUpTimer__TaxiDispatched();
        // The window is 90000 ms from dispatch. Long.MIN_VALUE, which means not dispatched, fails
        // the non-negative check.
        return (timerDispatchFromStart >= 0) && (timerDispatchFromStart <= (1000 * 60 + 30 * 1000));
    }

    /**
     * Compares the cached driver with the model's server info and only logs a mismatch. A cached
     * null driver is never compared.
     */
    public void verifyAgainstLocalOrderServerInfo() {
        if (cachedOrderInfo == null)
            return;

        String newdispatchedDriverEmail = null;
        if (model.getLocalOrderServerInfo().getDispatchedDriverInfo() != null) {
            newdispatchedDriverEmail = model.getLocalOrderServerInfo().getDispatchedDriverInfo().getDriverPersonalID();
        }
        if (cachedOrderInfo.dispatchedDriverEmail != null && !cachedOrderInfo.dispatchedDriverEmail.equals(newdispatchedDriverEmail)) {
            L.warn("    ** diff in verifyAgainstLocalOrderServerInfo  - cached: " + cachedOrderInfo.dispatchedDriverEmail + ", sync: " + newdispatchedDriverEmail);
        }
    }

    private void logDispatchedDriverEmailEvent(String event, String source) {
        // Calls getOrderId, so it needs a cached record.
        U.logOrderEvent("[dispatchedDriverEmail] " + event  + " [" + source + "]" + (" [" + cachedOrderInfo.dispatchedDriversCount + ", " + cachedOrderInfo.dispatchedDriverEmail + ", " + getOrderId()) + "]");
    }

}
