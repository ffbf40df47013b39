/*
 * Turns order-lifecycle callbacks from the server connection into local state for a taxi order
 * that is in progress. Most callbacks pass a runnable to U.postToUIThreadAndWait that updates
 * inOrderStateKeeper and the model, then move the order screen to a named state through
 * gotoOrderState. Terminal events set an exit reason on the order screen first and then call
 * switch_to_system_exit. That method reads the keeper's exit summary, writes tracking records and
 * finishes in TAXI_ORDER_SYSTEM_EXIT. When the connection reports no order, the recent order
 * history is read and its final status replays the matching terminal handler with liveOrder false
 * or isSimulatedFail true. Two flags are shared across callbacks: logNextDriverPosition and
 * driverCanUseEpaymentHolder.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.controller;

import static com.garnovan.taxi.android.customer.ux1.x_in_order.TempOrderExitConstants.*;

import android.os.SystemClock;

import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.InfoHolderForPostOrderScreen;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestWrapper;
import com.garnovan.taxi.android.customer.ux1.utils.SyncedObjectHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.InOrderStateKeeper;
import com.garnovan.taxi.android.customer.ux1.x_in_order.TempOrderExitConstants;
import com.garnovan.taxi.android.customer.ux1.x_in_order.states.ClientOrderStateUtils;
import com.garnovan.taxi.customer.core_impl.model.LocalPostFinalInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;
import com.garnovan.taxi.customer.core_impl.model.PaymentTypes;
import com.garnovan.taxi.customer.core_impl.model.StateDialogInfo;
import com.garnovan.taxi.customer.lib.DialogType;
import com.garnovan.taxi.customer.lib.OrderLifecycleController;

/**
 * The fields used here but not declared in this class, such as model, orderScreen,
 * inOrderStateKeeper, proxy, s2dm and the flag holders, are inherited from
 * AndroidOrderLifecycleControllerS2DM. Handlers that mutate keeper or model do so inside runnables
 * handed to U.postToUIThreadAndWait. Results needed afterwards are carried out through
 * SyncedObjectHolder instances: they are set inside the runnable and read once the call returns.
 */
public class AndroidOrderLifecycleController extends AndroidOrderLifecycleControllerS2DM implements OrderLifecycleController {

    @Override
    public long elapsedRealtimeX() {
        // SystemClock.elapsedRealtime counts milliseconds since boot, including deep sleep, and
        // does not jump when the user changes the wall clock, so it is suitable for measuring
        // intervals.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public void postToUIThreadAndWait(Runnable runnable) {
        U.postToUIThreadAndWait(runnable);
    }

    @Override
    public String getLocalStateIdForS2DMServerState(String stateId) {
        // Maps a server state id to the client's local state id by delegating to
        // ClientOrderStateUtils.
        return ClientOrderStateUtils.getLocalStateIdForServerStateId(stateId);
    }

    @Override
    public String non_patched_getLocalStateIdForS2DMServerState(String stateId) {
        // Same mapping, but through the non_patched__ variant in ClientOrderStateUtils; the two
        // overrides differ only in which utility method they call.
        return ClientOrderStateUtils.non_patched__getLocalStateIdForServerStateId(stateId);
    }

    //=================================================================================================================

    @Override
    protected void gotoOrderState(final String stateId) {
        // The keeper's current state id is read inside the runnable and handed back through the
        // holder. The comparison below can then run on the caller's thread.
        final SyncedObjectHolder<String> stateIdFromKeeperHolder = new SyncedObjectHolder<>();
        U.postToUIThreadAndWait(new Runnable() {
            @Override
            public void run() {
                stateIdFromKeeperHolder.set(inOrderStateKeeper.getOrderStateId());
            }
        });

        // Callers update the keeper before calling here, so its id is expected to already match
        // the target. A mismatch only produces a warning with a Throwable attached for its stack
        // trace; the screen transition below still happens. The requested stateId must be non-null
        // because equals is called on it, while a null from the keeper simply counts as a
        // mismatch.
        if (!stateId.equals(stateIdFromKeeperHolder.get())) {
            // The eq_null part tests whether the keeper returned the literal text "null", which is
            // different from a null reference.
            L.warn("   ** (!stateId.equals(stateIdFromKeeperHolder.get())) [" + stateId + "] [" + stateIdFromKeeperHolder.get() + "] eq: [" + stateId.equals(stateIdFromKeeperHolder.get()) + "] eq_null: [" + "null".equals(stateIdFromKeeperHolder.get()) + "]", new Throwable());
        }

        // The screen is told about the new state on the caller's thread, outside any runnable, and
        // whatever the consistency check above found.
        orderScreen.localnewOrderState(stateId);
    }

    //=================================================================================================================

    @Override
    public void orderDispatchNearby(final int dispatchingAttemptsInfo, final int dispatchingTotalCarsInfo, final int dispatchingNearbyCarsInfo) {
        U.logOrderEvent("[s2dm_helper] orderDispatchNearby(" + dispatchingAttemptsInfo + ", " + dispatchingTotalCarsInfo + ", " + dispatchingNearbyCarsInfo + ")" + xDebugSuffix());
        // Re-arms one-shot logging in orderNewDriverPosition, so the first position update after
        // each dispatch event is recorded and later ones are not.
        logNextDriverPosition = true;
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                inOrderStateKeeper.orderDispatchNearby(dispatchingAttemptsInfo, dispatchingTotalCarsInfo, dispatchingNearbyCarsInfo);
            }
        });
        // The nearby and market dispatch callbacks both land in TAXI_ORDER_DISPATCHING_NEARBY.
        // orderFailToDispatch later checks for exactly this state id to decide between retry
        // options.
        gotoOrderState("TAXI_ORDER_DISPATCHING_NEARBY");
    }

    @Override
    public void orderDispatchOnMarket(final long marketInfo) {
        U.logOrderEvent("[s2dm_helper] orderDispatchOnMarket()" + xDebugSuffix());
        logNextDriverPosition = true;
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                inOrderStateKeeper.orderDispatchOnMarket();
            }
        });
        gotoOrderState("TAXI_ORDER_DISPATCHING_NEARBY");
    }

    @Override
    public void orderTaxiDispatched(final String dispatchedDriverEmail) {
        U.logOrderEvent("[s2dm_helper] orderTaxiDispatched(" + dispatchedDriverEmail + ")" + xDebugSuffix());
        // Each of the three dispatch-related handlers arms the driver-position log flag.
        logNextDriverPosition = true;
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                inOrderStateKeeper.orderTaxiDispatched(dispatchedDriverEmail);
                logDriverInfo();
                // The dialog is installed inside the same runnable, after the keeper has recorded
                // the dispatched driver. The model therefore holds the TAXI_COMFIRMED dialog
                // before gotoOrderState switches the screen to TAXI_ORDER_DRIVING_TO_CLIENT.
                installStateDialog("TAXI_ORDER_DRIVING_TO_CLIENT", DialogType.TAXI_COMFIRMED.name());
            }
        });
        gotoOrderState("TAXI_ORDER_DRIVING_TO_CLIENT");
    }

    @Override
    public void orderOnStart() {
        U.logOrderEvent("[s2dm_helper] orderOnStart()" + xDebugSuffix());
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                inOrderStateKeeper.orderOnStart();
                installStateDialog("TAXI_ORDER_ON_START", DialogType.V3_TAXI_ON_START.name());
            }
        });
        gotoOrderState("TAXI_ORDER_ON_START");
    }

    @Override
    public void orderNewDriverPosition(final SimpleLocation taxiPosition) {
        // The flag is read and cleared on the caller's thread. Only the U.logOrderEvent call is
        // gated; the position itself is still stored on every update.
        if (logNextDriverPosition) {
            logNextDriverPosition = false;
            U.logOrderEvent("[s2dm_helper] orderNewDriverPosition()" + xDebugSuffix());
        }
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // The keeper receives the coordinates narrowed to float, while the model keeps the
                // full SimpleLocation object. A null taxiPosition would throw inside the runnable.
                inOrderStateKeeper.orderNewDriverPosition((float) taxiPosition.getLatitude(), (float) taxiPosition.getLongitude());
                model.getLocalOrderServerInfo().setTaxiPosition(taxiPosition);
            }
        });
    }

    @Override
    public void orderPingCustomer() {
        U.logOrderEvent("[s2dm_helper] orderPingCustomer()" + xDebugSuffix());
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // A ping starts charging in the keeper and installs the wait-for-client dialog
                // under TAXI_ORDER_ON_START, but there is no gotoOrderState call, so the screen
                // keeps its current state.
                inOrderStateKeeper.orderChargingStart();
                installStateDialog("TAXI_ORDER_ON_START", DialogType.V3_TAXI_WAIT_CLIENT_PING.name());
            }
        });
    }

    @Override
    public void orderNoClient() {
        // A live callback passes true so the post-final info is fetched fresh from history. Replay
        // from history passes false.
        orderNoClientImpl(/* liveOrder= */true);
    }

    private void orderNoClientImpl(boolean liveOrder) {
        U.logOrderEvent("[s2dm_helper] orderNoClient()" + xDebugSuffix());

        if (liveOrder) {
            // Passing null forces a new history lookup. When liveOrder is false this step is
            // skipped, so the model's post-final info is left as it was.
            loadLocalPostFinalInfo(null);
        }

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                setOrderExitReason(TempOrderExitConstants.ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_NO_CLIENT);
            }
        });

        // The exit reason is set before switch_to_system_exit, which reads the keeper's exit
        // summary and moves the screen to TAXI_ORDER_SYSTEM_EXIT.
        switch_to_system_exit("cancelByDriver_noClient");
    }

    @Override
    public void orderDelay(final int delay) {
        U.logOrderEvent("[s2dm_helper] orderDelay (" + delay + ")" + xDebugSuffix());
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // The delay goes to the keeper and is also stored in the model for the
                // V3_TAXI_DELAY dialog. As with the ping, no state transition follows.
                inOrderStateKeeper.orderDelay(delay);
                model.getLocalOrderServerInfo().setOrderTaxiDelayToDisplayInDialog(delay);
                installStateDialog("TAXI_ORDER_DRIVING_TO_CLIENT", DialogType.V3_TAXI_DELAY.name());
            }
        });
    }

    @Override
    public void orderInTravelling() {
        U.logOrderEvent("[s2dm_helper] orderInTravelling()" + xDebugSuffix());
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                inOrderStateKeeper.orderInTravelling();
            }
        });
        // Moving to TAXI_ORDER_TRAVELLING happens only after the keeper has recorded that the trip
        // is under way.
        gotoOrderState("TAXI_ORDER_TRAVELLING");
    }

    @Override
    public void orderNewVoiceMessageFromDriver(final int messageId, final String driverId) {
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // Voice messages are passed to voiceMessagesManager inside a runnable and cause no
                // state change.
                voiceMessagesManager.onNewMessageFromDriver(messageId, driverId);
            }
        });
    }

    @Override
    public void orderFailToDispatch() {
        // The server callback is never simulated. History replay calls the private overload with
        // true instead.
        orderFailToDispatch(false);
    }

    /**
     * Decides whether a failed dispatch may offer a reconfigured service. Returns false at the
     * first missing link in the chain of saved order, order, area service, meta info, tariff
     * parameters and multiplication factor; each case has its own log tag. It also returns false
     * when the factor already equals the configured maximum. For example, if maxValueInPromiles
     * were 2000, a factor of 2.0 gives 2000 and returns false, while 1.5 gives 1500 and returns
     * true.
     */
    private boolean allowReconfigureServiceForFailedOrder() {
        LocalOrderRequestWrapper wrapper = model.getSavedOrderForRetry();
        if (wrapper == null) {
            U.logOrderEvent("[s2dm_helper] allowReconfigure: false, case_1 - (wrapper == null)");
            return false;
        }

        if (wrapper.order == null) {
            U.logOrderEvent("[s2dm_helper] allowReconfigure: false, case_2 - (wrapper.order == null)");
            return false;
        }

        if (wrapper.areaServiceMBean == null) {
            U.logOrderEvent("[s2dm_helper] allowReconfigure: false, case_3 - (wrapper.areaServiceMBean == null)");
            return false;
        }

        if (wrapper.areaServiceMBean.getMetaInfo() == null) {
            U.logOrderEvent("[s2dm_helper] allowReconfigure: false, case_4 - (wrapper.areaServiceMBean.getMetaInfo() == null)");
            return false;
        }

        if (wrapper.order.getServiceTariffParameters() == null) {
            U.logOrderEvent("[s2dm_helper] allowReconfigure: false, case_5 - (wrapper.order.getServiceTariffParameters() == null)");
            return false;
        }

        if (wrapper.order.getServiceTariffParameters().getPriceMultiplicationFactor() == null) {
            U.logOrderEvent("[s2dm_helper] allowReconfigure: false, case_6 - (wrapper.order.getServiceTariffParameters().getPriceMultiplicationFactor() == null)");
            return false;
        }

        // ok, we have all the needed information; continue with checks:

        LocalAreaServiceInfo serviceInfo = new LocalAreaServiceInfo(wrapper.areaServiceMBean);
        // The float factor is scaled to thousandths and rounded, so a factor of 1.5 becomes 1500
        // and 1.4 (1.39999997… as a float) 1400. The comparison below with maxValueInPromiles is
        // exact, so both sides must use this same scaling.
        int priceMultiplicationFactorInPromiles = U.fareAlterCoeffToPromiles(wrapper.order.getServiceTariffParameters().getPriceMultiplicationFactor().floatValue());

        if (priceMultiplicationFactorInPromiles == serviceInfo.getFACOptions().maxValueInPromiles) {
            U.logOrderEvent("[s2dm_helper] allowReconfigure: false, case_7 - (priceMultiplicationFactorInPromiles == serviceInfo.getFACOptions().maxValueInPromiles)");
            return false;
        }

        // Any non-null fixed price counts as a fixed-price order, whatever its value.
        boolean withFixedPrice = wrapper.order.getServiceTariffParameters().getFixedPrice() != null;

        // The wrapper is modified only on the true path, so a false result leaves any holder
        // already on the wrapper unchanged.
        wrapper.infoHolderForPostOrderScreen = new InfoHolderForPostOrderScreen(serviceInfo, priceMultiplicationFactorInPromiles, withFixedPrice);
        U.logOrderEvent("[s2dm_helper] allowReconfigure: true, priceMultiplicationFactorInPromiles: " + priceMultiplicationFactorInPromiles + ", maxValueInPromiles: " + serviceInfo.getFACOptions().maxValueInPromiles);
        return true;
    }

    /**
     * Chooses the exit reason from the current state id read inside the runnable. In
     * TAXI_ORDER_DISPATCHING_NEARBY, a simulated fail or missing saved order gives NO_RETRY;
     * otherwise RECONFIGURE_SERVICE or WITH_RETRY, depending on
     * allowReconfigureServiceForFailedOrder. Outside that state, a simulated fail gives
     * SIMULATED_FAIL_AFTER_DISPATCHED_DRIVER, while a real one only produces a warning and sets no
     * reason. Every path then goes to the system exit.
     */
    private void orderFailToDispatch(final boolean isSimulatedFail) {
        U.logOrderEvent("[s2dm_helper] orderFailToDispatch(isSimulatedFail: " + isSimulatedFail + ")" + xDebugSuffix());
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                String currentStateId = model.getCurrentStateId();
                if ("TAXI_ORDER_DISPATCHING_NEARBY".equals(currentStateId)) {
                    // isSimulatedFail is tested first, so a failure replayed from history never
                    // offers a retry or reconfiguration, even if a saved order exists.
                    if (isSimulatedFail || (model.getSavedOrderForRetry() == null)) {
                        setOrderExitReason(TempOrderExitConstants.ORDER_EXIT_NO_FREE_DRIVERS_NO_RETRY);
                    } else {
                        if (allowReconfigureServiceForFailedOrder()) {
                            setOrderExitReason(TempOrderExitConstants.ORDER_EXIT_NO_FREE_DRIVERS_WITH_RECONFIGURE_SERVICE);
                        } else {
                            setOrderExitReason(TempOrderExitConstants.ORDER_EXIT_NO_FREE_DRIVERS_WITH_RETRY);
                        }
                    }

                } else {
                    if (isSimulatedFail) {
                        L.warn("    ** [exit] unexpected case in orderFailToDispatch (simulated) - stateId [" + currentStateId + "]");
                        setOrderExitReason(TempOrderExitConstants.ORDER_EXIT__SIMULATED_FAIL_AFTER_DISPATCHED_DRIVER);
                    } else {
                        L.warn("    ** [exit] unexpected case in orderFailToDispatch (real) - stateId [" + currentStateId + "]");
                    }
                }
            }
        });
        switch_to_system_exit("failToDispatch");
    }

    @Override
    public void orderCancelByDriver(int reason) {
        orderCancelByDriverImpl(reason, /* liveOrder= */true);
    }

    /**
     * Replays from history pass liveOrder false, which makes a default cancellation show the
     * no-retry variant. Live callbacks also refresh the post-final info from history first.
     */
    private void orderCancelByDriverImpl(final int reason, boolean liveOrder) {
        final boolean dontSuggestRetry = !liveOrder;

        U.logOrderEvent("[s2dm_helper] orderCancelByDriver(" + reason + " / " + dontSuggestRetry + ")" + xDebugSuffix());

        if (liveOrder) {
            loadLocalPostFinalInfo(null);
        }

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // Reasons 0, 1 and 2 map to police check, traffic jam and road accident; any other
                // value falls to the default. For example, a live reason 1 gives TRAFFIC_JAM and
                // exit id "cancelByDriver_1". The replayed reason 99 gives DEFAULT_NO_RETRY and
                // "cancelByDriver_99".
                switch (reason) {
                    case 0:
                        setOrderExitReason(ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_POLICE_CHECK);
                        break;
                    case 1:
                        setOrderExitReason(ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_TRAFFIC_JAM);
                        break;
                    case 2:
                        setOrderExitReason(ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_ROAD_ACCIDENT);
                        break;
                    default:
                        if (dontSuggestRetry) {
                            setOrderExitReason(ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_DEFAULT_NO_RETRY);
                        } else {
                            setOrderExitReason(ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_DEFAULT);
                        }
                }
            }
        });

        switch_to_system_exit("cancelByDriver_" + reason);
    }

    //=================================================================================================================

    @Override
    public void orderProcessingEpayment(final long paymentRequestId, final long paymentOrderId, final long finalTripPrice) {
        U.logOrderEvent("[s2dm_helper] orderProcessingEpayment()" + xDebugSuffix());

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // The final price is stored for the processing screen before orderTripEndWithCode
                // moves to TAXI_ORDER_PAYMENT_WAITING with status EPAYMENT_PROCESSING.
                model.getLocalOrderServerInfo().setProcessingTransactionPrice(finalTripPrice);
            }
        });

        orderTripEndWithCode("EPAYMENT_PROCESSING");
    }

    @Override
    public void orderRequestElectronicPayment() {
        U.logOrderEvent("[s2dm_helper] orderRequestElectronicPayment()" + xDebugSuffix());

        // When e-payment is not allowed for the driver, the handler returns without touching the
        // keeper or the state. The only write to this holder in this class is the reset to false
        // in switch_to_s2dm_machine.
        if (! driverCanUseEpaymentHolder.get()) {
            // crap happened
            L.warn("unexpected call to orderRequestElectronicPayment()");
            return;
        }

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                inOrderStateKeeper.orderRequestElectronicPayment();
            }
        });

        gotoOrderState("TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING");
    }

    @Override
    public void orderTripEnded() {
        U.logOrderEvent("[s2dm_helper] orderTripEnded()" + xDebugSuffix());
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // The keeper records the trip end here, and orderTripEndWithCode then also passes
                // it the TRIP_ENDED code.
                inOrderStateKeeper.orderTripEnded();
            }
        });
        orderTripEndWithCode("TRIP_ENDED");
    }

    @Override
    public void orderElectronicPaymentCanceled() {
        U.logOrderEvent("[s2dm_helper] orderElectronicPaymentCanceled()" + xDebugSuffix());
        orderTripEndWithCode("EPAYMENT_CANCELED_BY_DRIVER");
    }

    @Override
    public void orderElectronicPaymentError(final String statusCode) {
        U.logOrderEvent("[s2dm_helper] orderElectronicPaymentError(" + statusCode + ")" + xDebugSuffix());
        // The server status code is passed through unchanged. NOT_ENOUGH_FUNDS and
        // INVALID_CONFIRMATION_CODE are dropped inside orderTripEndWithCode.
        orderTripEndWithCode(statusCode);
    }

    private void orderTripEndWithCode(final String statusCode) {
        // Only TRIP_ENDED is expected while e-payment is not allowed. Any other code in that
        // situation produces a warning but is still processed below.
        if (("TRIP_ENDED".equals(statusCode)) || (driverCanUseEpaymentHolder.get())) {
            // normal - ok
        } else {
            // crap happened
            L.warn("   ** unexpected call to orderTripEndWithCode(" + statusCode + ")");
        }

        // These two codes return before any keeper, model or state update, so the screen stays
        // where it is, for example in TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING.
        if ("NOT_ENOUGH_FUNDS".equals(statusCode)) {
            return;
        }

        if ("INVALID_CONFIRMATION_CODE".equals(statusCode)) {
            return;
        }

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                inOrderStateKeeper.orderTripEndWithCode(statusCode);
                // The same status code goes to the keeper and to the model's end-screen payment
                // status. For example, EPAYMENT_CANCELED_BY_DRIVER reaches
                // TAXI_ORDER_PAYMENT_WAITING with that status stored.
                model.getLocalOrderServerInfo().setEndScreenPaymentStatus(statusCode);
            }
        });

        gotoOrderState("TAXI_ORDER_PAYMENT_WAITING");
    }

    //=================================================================================================================

    @Override
    public void orderPaymentConfirm(PaymentTypes paymentType, long actualTotalPayment) {
        // The short public form sends "paid" as the exit code and zeros or an empty issuer for
        // every detailed payment field.
        orderPaymentConfirm("paid", paymentType, actualTotalPayment, /* actualEPayment=   */0L, /* actualCashPayment= */0L, /* ePaymentFromAccount= */0L, /* ePaymentFromPIN=  */0L, /* ePaymentFromPINStatus= */0, /* typeOfPINUsed=   */0, /* cardIssuer= */"");
    }

    @Override
    public void orderPaymentConfirm(PaymentTypes paymentType, long actualTotalPayment, long actualEPayment, long actualCashPayment, long ePaymentFromAccount, long ePaymentFromPIN, int ePaymentFromPINStatus, int typeOfPINUsed, String cardIssuer) {
        orderPaymentConfirm("paid", paymentType, actualTotalPayment, actualEPayment, actualCashPayment, ePaymentFromAccount, ePaymentFromPIN, ePaymentFromPINStatus, typeOfPINUsed, cardIssuer);
    }

    /**
     * Used by history replay with the exit code "?paid". Because that code becomes the reason
     * passed to switch_to_system_exit, replayed confirmations are recorded differently from live
     * "paid" ones.
     */
    private void orderPaymentConfirm(final String exitCode, final PaymentTypes paymentType, final long actualTotalPayment) {
        orderPaymentConfirm(exitCode, paymentType, actualTotalPayment, /* actualEPayment=   */0L, /* actualCashPayment= */0L, /* ePaymentFromAccount= */0L, /* ePaymentFromPIN=  */0L, /* ePaymentFromPINStatus= */0, /* typeOfPINUsed=   */0, /* cardIssuer= */"");
    }

    /**
     * Stores the payment details in the model, chooses an exit reason and a one-letter status,
     * hands both to the keeper and then goes to the system exit using exitCode as the reason.
     */
    private void orderPaymentConfirm(final String exitCode, final PaymentTypes paymentType, final long actualTotalPayment, final long actualEPayment, final long actualCashPayment, final long ePaymentFromAccount, final long ePaymentFromPIN, final int ePaymentFromPINStatus, final int typeOfPINUsed, final String cardIssuer) {
        U.logOrderEvent("[s2dm_helper] orderPaymentConfirm(" + paymentType + ", " + actualTotalPayment + ", " + actualEPayment + ", " + actualCashPayment + " / " + ePaymentFromAccount + ", " + ePaymentFromPIN + ", " + ePaymentFromPINStatus + ", " + typeOfPINUsed + ", " + cardIssuer + "), payment info: " + getDebugPaymentInfo() + xDebugSuffix());

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                model.getLocalOrderServerInfo().setActualPaymentInfo(paymentType, actualTotalPayment, actualEPayment, actualCashPayment, ePaymentFromAccount, ePaymentFromPIN, ePaymentFromPINStatus, typeOfPINUsed, cardIssuer);

                String paymentStatusCode;
                // Branch order matters. UNKNOWN is tested first, then ELECTRONIC with a nonzero
                // cash part, then pure ELECTRONIC; CASH and every other type end in "C". For
                // example, ELECTRONIC with total 1000 and cash 200 gives "M" and
                // NEED_CASH_SURCHARGE, and a negative cash value also counts as nonzero.
                if (paymentType == PaymentTypes.UNKNOWN) {
                    setOrderExitReason(ORDER_EXIT_PAYMENT_DONE_PLEASE_RATE_ORDER);
                    paymentStatusCode = "U";
                } else if ((paymentType == PaymentTypes.ELECTRONIC) && (actualCashPayment != 0L)) {
                    setOrderExitReason(ORDER_EXIT_PAYMENT_NEED_CASH_SURCHARGE);
                    paymentStatusCode = "M";
                } else if (paymentType == PaymentTypes.ELECTRONIC) {
                    setOrderExitReason(ORDER_EXIT_PAYMENT_DONE_PLEASE_RATE_ORDER);
                    paymentStatusCode = "E";
                } else {
                    setOrderExitReason(ORDER_EXIT_PAYMENT_DONE_PLEASE_RATE_ORDER);
                    paymentStatusCode = "C";
                }
                inOrderStateKeeper.orderPaymentConfirm(paymentStatusCode, exitCode, paymentType, actualTotalPayment, actualEPayment, actualCashPayment, ePaymentFromAccount, ePaymentFromPIN, ePaymentFromPINStatus, typeOfPINUsed, cardIssuer);
            }
        });

        switch_to_system_exit(exitCode);

    }

    //=================================================================================================================

    //=================================================================================================================

    @Override
    public void orderCancelByUser() {
        orderCancelByUserImpl(/* liveOrder= */true, /* loadedInfo= */null);
    }

    /**
     * A live cancel passes null so the info is fetched now. The history replay passes the
     * LocalPostFinalInfo it has already loaded, which avoids a second lookup.
     */
    private void orderCancelByUserImpl(boolean liveOrder, LocalPostFinalInfo loadedInfo) {
        U.logOrderEvent("[s2dm_helper] orderCancelByUser()" + xDebugSuffix());
        loadLocalPostFinalInfo(loadedInfo);
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                setOrderExitReason(ORDER_EXIT_TAXI_CANCELED_BY_USER);
            }
        });
        switch_to_system_exit("cancelByUser");
    }

    /**
     * Stores the order's post-final info in the model, either the one passed in or a new history
     * lookup when the argument is null. A failed lookup yields null, and that null is stored as
     * well.
     */
    private void loadLocalPostFinalInfo(LocalPostFinalInfo loadedInfo) {
        U.logOrderEvent("[s2dm_helper] loadLocalPostFinalInfo - enter");

        final LocalPostFinalInfo finalInfo;
        if (loadedInfo == null) {
            // This path passes false for allowInternalError, whereas the end-state replay passes
            // true.
            finalInfo = loadOrderInfoFromHistory(false);
            U.logOrderEvent("[s2dm_helper] loadLocalPostFinalInfo - loaded_now: " + finalInfo);
        } else {
            finalInfo = loadedInfo;
            U.logOrderEvent("[s2dm_helper] loadLocalPostFinalInfo - loaded_before: " + finalInfo);
        }

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                model.setLocalPostFinalInfo(finalInfo);
            }
        });

        U.logOrderEvent("[s2dm_helper] loadLocalPostFinalInfo - done");
    }

    //=================================================================================================================

    @Override
    public void orderNotCreatedDuringStartExceptionObserved(final Throwable maybecreatex) {
        U.logOrderEvent("[s2dm_helper] orderNotCreatedDuringStartExceptionObserved(" + maybecreatex + ")" + xDebugSuffix());
        // A null throwable is rejected before any state change or exit.
        if (maybecreatex == null) {
            throw new RuntimeException("(x == null)");
        }

        // Defaults to the generic create-order error. Only AppServiceRequestFailed codes refine
        // it: 400 always maps to the out-of-service-area reason, while 412 and 417 are mapped only
        // for corporate accounts. For example, a 412 on a non-corporate account keeps the default
        // reason with exit id "errorCreateOrder_unknown".
        TempOrderExitConstants exitReason = ORDER_EXIT_CREATE_ORDER_ERROR__DEFAULT_ERROR;
        String switch_to_system_exit_id;
        if (maybecreatex instanceof AppServiceRequestFailed) {
            AppServiceRequestFailed rfx = (AppServiceRequestFailed) maybecreatex;
            if (rfx.getResponseCode() == 400) {
                exitReason = ORDER_EXIT_CREATE_ORDER_ERROR__400_START_POINT_OUT_OF_SERVICE_AREA;
                switch_to_system_exit_id = "errorCreateOrder_400_start_point_out_of_service_area";
            } else if ((DevConstants.isCorporateAccount) && (rfx.getResponseCode() == 412)) {
                exitReason = ORDER_EXIT_CREATE_ORDER_ERROR__412_CORP_BAD_TIME;
                switch_to_system_exit_id = "errorCreateOrder_412_corp_bad_time";
            } else if ((DevConstants.isCorporateAccount) && (rfx.getResponseCode() == 417)) {
                exitReason = ORDER_EXIT_CREATE_ORDER_ERROR__417_CORP_BAD_POIS;
                switch_to_system_exit_id = "errorCreateOrder_417_corp_bad_pois";
            } else {
                switch_to_system_exit_id = "errorCreateOrder_unknown";
            }
        } else {
            switch_to_system_exit_id = "errorCreateOrder_unknown";
        }

        // A final copy is required because exitReason is reassigned above, and an anonymous
        // Runnable can only capture effectively final locals.
        final TempOrderExitConstants fexitReason = exitReason;

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // The original throwable goes to the order screen together with the reason.
                setOrderExitReason(fexitReason, maybecreatex);
            }
        });

        switch_to_system_exit(switch_to_system_exit_id);
    }

    @Override
    public void orderUnhandledErrorDuringStart(final Throwable x) {
        U.logOrderEvent("[s2dm_helper] orderUnhandledErrorDuringStart(" + x + ")" + xDebugSuffix());
        // As in the create-order handler, a null throwable throws before anything is changed.
        if (x == null) {
            throw new RuntimeException("(x == null)");
        }
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                setOrderExitReason(ORDER_EXIT_CREATE_ORDER_ERROR__UNHANDLED_ERROR_WITH_GET_ORDER_ERROR_DURING_ORDER_CREATE, x);
            }
        });
        switch_to_system_exit("errorDuringStart_unhandled");
    }

    //=================================================================================================================

    @Override
    public void orderInternalError() {
        L.warn("   ** orderInternalError");
        U.logOrderEvent("[s2dm_helper] orderInternalError()" + xDebugSuffix());

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                setOrderExitReason(ORDER_EXIT__INTERNAL_ERROR);
            }
        });

        // Internal errors use the same exit sequence as the other terminal events, with reason
        // "internalError".
        switch_to_system_exit("internalError");
    }

    //=================================================================================================================

    @Override
    public void forceLogout() {
        U.logOrderEvent("[s2dm_helper] forceLogout()" + xDebugSuffix());
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // A forced logout ends the order through the system exit with its own exit reason.
                setOrderExitReason(ORDER_EXIT__S2DM_FORCED_LOGOUT);
            }
        });
        switch_to_system_exit("forceLogout");
    }

    @Override
    public void on_s2dm_logon_error() {
        U.logOrderEvent("[s2dm_helper] on_s2dm_logon_error()");
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // A logon failure is also treated as terminal and goes through the system exit.
                setOrderExitReason(ORDER_EXIT__S2DM_LOGIN_ERROR);
            }
        });
        switch_to_system_exit("on_s2dm_logon_error");
    }

    @Override
    public void hack_on_physical_disconnect() {
        U.logOrderEvent("[s2dm_helper] network disconnected");
    }

    @Override
    public void on_s2dm_sending_logon(int connectionAttempt) {
        U.logOrderEvent("[s2dm_helper] network connected (" + connectionAttempt + ") - sending logon");
    }

    @Override
    public void on_s2dm_syncing_state() {
        // do nothing here
    }

    @Override
    public void on_s2dm_connected() {
        U.logOrderEvent("[s2dm_helper] on_s2dm_connected()");
        // The screen is notified directly on the caller's thread; no keeper or model update is
        // needed.
        orderScreen.on_s2dm_connected();
    }

    @Override
    public void on_s2dm_disconnected() {
        // The keeper and model are cleaned up before the screen is notified. A disconnect then
        // goes to TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED, not the system exit, so no exit
        // reason or summary is produced.
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                inOrderStateKeeper.on_s2dm_disconnected();
                model.cleanupAfterS2DMDisconnect();
            }
        });
        orderScreen.on_s2dm_disconnected();
        gotoOrderState("TAXI_ORDER_FINAL_DIALOG__S2DM_DISCONNECTED");
    }

    @Override
    public void on_s2dm_reconnecting(int reconnectAttempt) {
        // The reconnect attempt count is forwarded to the screen unchanged.
        orderScreen.on_s2dm_reconnecting(reconnectAttempt);
    }

    //=================================================================================================================

    @Override
    public void switch_to_s2dm_machine() {
        U.logOrderEvent("[s2dm_helper] switch_to_s2dm_machine()");

        // Cleared before connecting, so that orderRequestElectronicPayment and
        // orderTripEndWithCode treat e-payment as not allowed in the new session until the holder
        // is set to true again.
        driverCanUseEpaymentHolder.set(false);

        // The connection is opened with the customer username stored in preferences.
        s2dm.s2dm_connect(preferences.getCustomerUsername());
    }

    @Override
    public void on_s2dm_no_order() {
        U.logOrderEvent("[s2dm_helper] on_s2dm_no_order - try to detect existing order");

        // a previous order that already reached its end state is handled from the order history
        if (tryToProcessOrderEndState()) {
            // done
            return;
        }

        U.logOrderEvent("[s2dm_helper] on_s2dm_no_order - nothing found");

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // With no history end state to replay, the exit reason depends on whether the
                // keeper already holds a positive order id.
                if (inOrderStateKeeper.getOrderId() > 0) {
                    setOrderExitReason(ORDER_EXIT__NO_ORDER_INFO__AFTER_ORDER_ID);
                } else {
                    setOrderExitReason(ORDER_EXIT__NO_ORDER_INFO__WITHOUT_ORDER_ID);
                }
            }
        });

        switch_to_system_exit("on_s2dm_no_order");
    }

    /**
     * Any Throwable becomes false, so on_s2dm_no_order falls back to its no-order exit. The
     * replayed handlers run inside this try, so if one of them throws partway through, the
     * fallback exit runs after it.
     */
    private boolean tryToProcessOrderEndState() {
        try {
            return tryToProcessOrderEndStateImpl();
        } catch (Throwable x) {
            L.warn("  ** x in tryToProcessOrderEndState", x);
            U.logOrderEvent("[s2dm_helper]  ** x in tryToProcessOrderEndState - x: " + x);
            return false;
        }
    }

    private LocalPostFinalInfo loadOrderInfoFromHistory(boolean allowInternalError) {
        try {
            // A new RecentOrderHistoryHelper is created on each call. Any Throwable from the
            // lookup is turned into a null result.
            return new RecentOrderHistoryHelper(proxy).loadOrderInfoFromHistory(allowInternalError);
        } catch (Throwable x) {
            L.warn("  * x in loadOrderInfoFromHistory", x);
            U.logOrderEvent("[s2dm_helper] * x in loadOrderInfoFromHistory");
            return null;
        }
    }

    private boolean tryToProcessOrderEndStateImpl() {

        // With no history info there is nothing to replay, so the caller falls back to its own
        // exit.
        LocalPostFinalInfo postFinalInfo = loadOrderInfoFromHistory(/* allowInternalError= */true);
        if (postFinalInfo == null) {
            return false;
        }

        final LocalTripHistoryInfo oldOrderInfo = postFinalInfo.oldOrderInfo;
        String orderStatus = oldOrderInfo.getOrderStatus();

        U.logOrderEvent("[s2dm_helper] oldOderStatus: " + orderStatus);

        // Each known final status replays the handler for that terminal event. FAILED becomes a
        // simulated dispatch failure, CANCELED_BY_CUSTOMER reuses the loaded info, NO_CLIENT and
        // CANCELED_BY_DRIVER run as non-live orders, and COMPLETED replays a payment confirmation.
        // Any other status returns false.
        if ("FAILED".equals(orderStatus)) {
            L.warn("[zz_oldOrderInfo] success simulate orderFailToDispatch [" + oldOrderInfo + "]");
            U.logOrderEvent("[s2dm_helper] simulate orderFailToDispatch");
            orderFailToDispatch(/* isSimulatedFail= */true);
            return true;
        }

        if ("CANCELED_BY_CUSTOMER".equals(orderStatus)) {
            L.warn("[zz_oldOrderInfo] success simulate orderCancelByUser [" + oldOrderInfo + "]");
            U.logOrderEvent("[s2dm_helper] simulate orderCancelByUser");
            orderCancelByUserImpl(/* liveOrder= */false, postFinalInfo);
            return true;
        }

        if ("NO_CLIENT".equals(orderStatus)) {
            L.warn("[zz_oldOrderInfo] success simulate orderNoClient [" + oldOrderInfo + "]");
            U.logOrderEvent("[s2dm_helper] simulate orderNoClient");
            orderNoClientImpl(/* liveOrder= */false);
            return true;
        }

        if ("CANCELED_BY_DRIVER".equals(orderStatus)) {
            L.warn("[zz_oldOrderInfo] success simulate orderCancelByDriver [" + oldOrderInfo + "]");
            U.logOrderEvent("[s2dm_helper] simulate orderCancelByDriver");
            orderCancelByDriverImpl(/* reason= */99, /* liveOrder= */false);
            return true;
        }

        if ("COMPLETED".equals(orderStatus)) {
            // The payment type is compared as a string from history. Anything other than CASH or
            // ELECTRONIC is replayed as PaymentTypes.UNKNOWN, which yields status "U".
            if ("CASH".equals(oldOrderInfo.getPaymentType())) {
                L.warn("[zz_oldOrderInfo] success simulate orderPaymentxConfirm for CASH [" + oldOrderInfo + "]");
                U.logOrderEvent("[s2dm_helper] simulate orderPaymentxConfirm for CASH [total: " + oldOrderInfo.moneyPayedTotal + "]");
                orderPaymentConfirm("?paid", PaymentTypes.CASH, oldOrderInfo.moneyPayedTotal);

            } else if ("ELECTRONIC".equals(oldOrderInfo.getPaymentType())) {
                // The electronic part is the account payment plus the default-instrument payment,
                // so 300 and 700 give 1000. The PIN status, PIN type and issuer are the fixed
                // values -1, -1 and "???" rather than live data. A nonzero moneyPayedCash leads to
                // the "M" branch.
                orderPaymentConfirm("?paid", PaymentTypes.ELECTRONIC, oldOrderInfo.moneyPayedTotal, oldOrderInfo.moneyPayedFromTaxistarsAccount + oldOrderInfo.moneyPayedFromDefPaymentInstrument, oldOrderInfo.moneyPayedCash, /* ePaymentFromAccount= */ oldOrderInfo.moneyPayedFromTaxistarsAccount, /* ePaymentFromPIN=  */oldOrderInfo.moneyPayedFromDefPaymentInstrument, /* ePaymentFromPINStatus= */-1,
                                  /* typeOfPINUsed= */-1, /* cardIssuer= */"???");

            } else {
                L.warn("[zz_oldOrderInfo] success simulate orderPaymentxConfirm for UNKNOWN [" + oldOrderInfo + "]");
                U.logOrderEvent("[s2dm_helper] simulate orderPaymentxConfirm for UNKNOWN [total: " + oldOrderInfo.moneyPayedTotal + "]");
                orderPaymentConfirm("?paid", PaymentTypes.UNKNOWN, oldOrderInfo.moneyPayedTotal);
            }
            return true;
        }

        L.warn("    ** unknown oldOderStatus - ignore - [" + orderStatus + "]");
        U.logOrderEvent("[s2dm_helper] unknown oldOderStatus - ignore - [" + orderStatus + "]");

        return false;
    }

    //=================================================================================================================

    private void switch_to_system_exit(final String reason) {
        // The exit summary, service id and device location are all read in one runnable and read
        // back through holders afterwards. The service id becomes "N/A" when the model has no
        // server info.
        final SyncedObjectHolder<InOrderStateKeeper.OrderExitSummary> summaryHolder = new SyncedObjectHolder<>();
        final SyncedObjectHolder<String> serviceIdHolder = new SyncedObjectHolder<>();
        final SyncedObjectHolder<Object> deviceLocationLsbHolder = new SyncedObjectHolder<>();
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                summaryHolder.set(inOrderStateKeeper.getSystemExitSummary(reason));

                String serviceIdValue;
                if (model.getLocalOrderServerInfo() != null) {
                    serviceIdValue = model.getLocalOrderServerInfo().getServiceId();
                } else {
                    serviceIdValue = "N/A";
                }
                serviceIdHolder.set(serviceIdValue);

                deviceLocationLsbHolder.set(model.getDeviceLocationLsb());
            }
        });

        InOrderStateKeeper.OrderExitSummary summary = summaryHolder.get();

        // A null summary produces a shorter warning; it also skips the payment block below.
        if (summary == null) {
            L.warn("[omgtracking] [order_exit] (summary == null) [" + reason + "] [summary: " + summary + "] ");
        } else {
            L.warn("[omgtracking] [order_exit] [" + reason + "] [service: " + serviceIdHolder.get() + "] [events: " + summary.tripEvents + "] [paid: " + summary.paymentInfo + "] [time: " + summary.timeFromOrderCreated + "] " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
        }
        L.warn("[omgtracking] [order_exit_2] deviceLoc: " + deviceLocationLsbHolder.get());

        // The balance is reloaded only when balanceMonitorHelper exists and money was taken from
        // the account. For example, via_account 200 with a helper present reloads it and includes
        // the difference, while via_account 0 and via_card 500 take the plain record.
        if (summary != null && (summary.paid_via_account > 0 || summary.paid_via_def_pin > 0)) {
            if ((balanceMonitorHelper != null) && summary.paid_via_account > 0) {
                balanceMonitorHelper.loadBalanceAfter(false);
                L.warn("[acc_balance__epayment" + (DevConstants.isCorporateAccount ? "_corp" : "") + "] [" + U.getAndroidDeviceId() + " / " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + "] " + balanceMonitorHelper.getBalanceXXDiff() + " [via_account: " + summary.paid_via_account + ", via_card: " + summary.paid_via_def_pin + "], reason: [order: " + summary.orderId + "]");
            } else {
                L.warn("[acc_balance__epayment" + "] [" + U.getAndroidDeviceId() + " / " + TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername() + "] [via_account: " + summary.paid_via_account + ", via_card: " + summary.paid_via_def_pin + "], reason: [order: " + summary.orderId + "]");
            }
        }

        U.logOrderEvent("[s2dm_helper] switch_to_system_exit (" + reason + ")");

        U.flushOrderWorkflowLogger();
        U.dumpEnvInfo(3000L);

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // The keeper is moved into its exit handling before gotoOrderState, so the
                // consistency check there compares TAXI_ORDER_SYSTEM_EXIT against the keeper after
                // this call.
                inOrderStateKeeper.on_state_system_exit();
            }
        });

        gotoOrderState("TAXI_ORDER_SYSTEM_EXIT");
    }

    //=================================================================================================================

    protected void setOrderExitReason(TempOrderExitConstants exitReason) {
        // Convenience overload for reasons that have no associated throwable.
        setOrderExitReason(exitReason, /* additional_x= */null);
    }

    protected void setOrderExitReason(TempOrderExitConstants exitReason, Throwable additional_x) {
        // The reason and optional throwable are forwarded to the order screen. Every call in this
        // class happens inside a runnable and before switch_to_system_exit.
        orderScreen.setOrderExitReason(exitReason, additional_x);
    }

    @Override
    protected void installStateDialog(String stateId, String dialogName) {
        // Pairs a local state id with a DialogType name and stores the pair in the model. Callers
        // pass the name() of a DialogType constant.
        StateDialogInfo info = new StateDialogInfo(stateId, dialogName);
        model.setStateDialogInfo(info);
    }

    //=================================================================================================================

    @Override
    public void logOrderEvent(String pfx) {
        U.logOrderEvent(pfx);
    }

    @Override
    public void logOrderEventWithDebugSuffix(String pfx) {
        // Same as logOrderEvent, but with xDebugSuffix() appended to the prefix.
        U.logOrderEvent(pfx + xDebugSuffix());
    }

    //=================================================================================================================

    @Override
    public void hack_try_to_cleanup_database() {
        // Any Throwable from clearing the orders is caught here, so callers never see a failure.
        // The "done" records are written only when proxiClearAllOrders returns normally.
        try {
            L.warn("    ** [hack_try_to_cleanup_database] - enter");
            logOrderEvent("    ** [hack_try_to_cleanup_database] - enter");

            proxy.proxiClearAllOrders();

            L.warn("    ** [hack_try_to_cleanup_database] - done");
            logOrderEvent("    ** [hack_try_to_cleanup_database] - done");
        } catch (Throwable x) {
            L.warn("    ** [hack_try_to_cleanup_database] - error", x);
        }
    }

}
