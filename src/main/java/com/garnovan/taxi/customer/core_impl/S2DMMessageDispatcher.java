/*
 * Turns each text line received from the S2DM connection into a parsed Message and routes it by
 * message type to the OrderLifecycleController. onLineRecieved parses the line and hands it to
 * dispatchMessage, which splits the comma-separated payload, checks the field count and converts
 * fields before calling the matching controller method. A short payload goes through
 * onInternalError, which reports an internal order error and disconnects. Failure, cancellation,
 * logout and payment confirmation also disconnect the s2dm service after the controller is told.
 * onS2DMConnectionStatusChange keeps per-session timing and counters that on_s2dm_init_state
 * reports when no order id comes back. Both protected fields are used without null checks, so they
 * must be assigned before any callback arrives.
 */
package com.garnovan.taxi.customer.core_impl;

import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.s2dm.IS2DMMessageHandler;
import com.garnovan.core.lib.api.s2dm.S2DMService;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.s2dm.Message;
import com.garnovan.taxi.customer.core_impl.model.PaymentTypes;
import com.garnovan.taxi.customer.lib.OrderLifecycleController;

/**
 * Subclasses supply the two notification hooks and assign orderLifecycleController and s2dm, which
 * every dispatch path uses.
 */
public abstract class S2DMMessageDispatcher implements IS2DMMessageHandler {
    /**
     * Static and volatile, so it is shared by every instance and every thread. It holds the
     * elapsedRealtimeX value from when an intermediate manual state was first seen. Zero means no
     * such episode is being timed. It is cleared by any other initial state and by a cleanup.
     */
    private static volatile long hack_last_INTERMEDIATE_MANUAL_problem_start = 0;

    /**
     * Receives every decoded event, and also serves as the clock, the logger and the debug-info
     * store for this dispatcher.
     */
    protected OrderLifecycleController orderLifecycleController;
    /**
     * Used only to disconnect, after terminal events, errors and logout.
     */
    protected S2DMService s2dm;

    /**
     * Set on the first connect attempt of a session and zeroed on disconnect. If the no-order log
     * in on_s2dm_init_state runs after a disconnect, its elapsed time is measured from zero.
     */
    private long s2dmSessionStartRealtime;
    /**
     * Counts CONNECTING callbacks since the session start, so retries inside one session add up
     * here.
     */
    private long s2dmSessionCounterConnecting;
    /**
     * Counts LOGON_OK callbacks since the session start. Both counters appear only in the no-order
     * diagnostics.
     */
    private long s2dmSessionCounterConnected;

    protected abstract void playAudioNotificationForOrderOnMarket();

    protected abstract void playNotificationForClientPing();

    /**
     * Stores the raw line as debug info before any check. Even a null or malformed message leaves
     * a trace in the controller. Parse exceptions from Integer/Long.parseLong are not caught here
     * and reach the caller of onLineRecieved.
     */
    private void dispatchMessage(Message message, String line, String extra) {
        orderLifecycleController.setLastXDebugInfo(line);

        if(message==null) {
            L.warn("  ** (message==null) in dispatch");

            // Throws instead of reporting an internal error, so no disconnect is requested here.
            // The caller of onLineRecieved must handle it.
            throw new RuntimeException("(message==null) in dispatch");
        }

        String msgdata = message.getData();

        // A null payload becomes empty, so the split below still yields an array: one empty
        // element.
        if(msgdata==null) {
            msgdata = "";
        }

        // Limit -1 keeps trailing empty fields. For example "Ann,," gives ["Ann", "", ""], length
        // 3, so field-count checks see every comma.
        String[] dataarr = msgdata.split(",", -1);

        switch (message.getMsgType()) {
            // Keep-alive traffic needs no action.
            case CMN_PING:
            case CMN_PONG:
            {
                break;
            }
            // A line that parsed to the NULL type is treated as a protocol error, which also
            // disconnects.
            case NULL: {
                onInternalError("S2DMMessageDispatcher / NULL / unexpected message (mesdata: " + msgdata + ")");
                break;
            }
            case S2C_ORD_STATE: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] S2C_ORD_STATE [" + msgdata + "]");
                }

                // Needs the server state id, order number, session id and active status, read as
                // dataarr[0..3] in on_s2dm_init_state.
                if(dataarr.length<4) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 4) / [" + msgdata + "]");
                    break;
                }

                on_s2dm_init_state(dataarr, msgdata);
                break;
            }
            case CMN_RECONNECT: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] CMN_RECONNECT [" + msgdata + "]");
                }

                L.warn("  ** got CMN_RECONNECT");
                orderLifecycleController.logOrderEvent("  ** got CMN_RECONNECT");
                // Unlike logout, this does not disconnect here. The exception goes back to whoever
                // delivered the line.
                throw new RuntimeException("got CMN_RECONNECT");
            }
            case S2D_LOGOUT: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] S2D_LOGOUT [" + msgdata + "]");
                }

                L.warn("     ** got S2D_LOGOUT" + orderLifecycleController.xDebugSuffix());
                // The controller is logged out first, then the connection is closed.
                orderLifecycleController.forceLogout();
                s2dm.s2dm_disconnect();
                break;
            }
            case S2C_ORD_DISPATCHING: {
                if(dataarr.length<3) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 3) / [" + msgdata + "]");
                    break;
                }

                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // For payload "123,45,678" this gives order 123, driver 45 and odometer 678. A
                // non-numeric field throws NumberFormatException out of dispatch.
                int ordernumber = Integer.parseInt(dataarr[0]);
                int driverid = Integer.parseInt(dataarr[1]);
                int odometer = Integer.parseInt(dataarr[2]);

                orderLifecycleController.orderDispatchNearby(ordernumber, driverid, odometer);

                if(DevConstants.dumpS2DMTraffic && DevConstants.dumpNetworkTraffic) {
                    load_order_from_server_for_debug();
                }
                break;
            }
            case S2C_ORD_MARKET: {
                if(dataarr.length<1) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 1) / [" + msgdata + "]");
                    break;
                }

                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // Parsed as long here, while S2C_ORD_DISPATCHING parses its order number as int.
                long ordernumber = Long.parseLong(dataarr[0]);

                orderLifecycleController.orderDispatchOnMarket(ordernumber);

                playAudioNotificationForOrderOnMarket();

                if(DevConstants.dumpS2DMTraffic && DevConstants.dumpNetworkTraffic) {
                    load_order_from_server_for_debug();
                }

                break;
            }
            case S2D_CLI_DRV_LOCATION: {
                // Not an error path: a payload with fewer than two fields is skipped silently,
                // with no disconnect.
                if(dataarr.length >= 2) {
                    double x = Double.parseDouble(dataarr[0]);
                    double y = Double.parseDouble(dataarr[1]);

                    // The second field is passed as the first constructor argument and the first
                    // field as the second. For "10.5,20.25" the call is new SimpleLocation(20.25,
                    // 10.5).
                    SimpleLocation dloc = new SimpleLocation(y, x);

                    orderLifecycleController.orderNewDriverPosition(dloc);
                }

                break;
            }
            case S2C_ORD_FAIL: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // The controller learns of the failure before the connection is closed.
                orderLifecycleController.orderFailToDispatch();
                s2dm.s2dm_disconnect();
                break;
            }
            case S2C_ORD_DRIVING_TO_CLIENT: {
                // A missing or empty first field leaves the driver name null, not "".
                String drivername = null;
                if(dataarr.length>0) {
                    if(!"".equals(dataarr[0])) {
                        drivername = dataarr[0];
                    }
                }

                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // The order is refreshed before the controller is told a taxi is dispatched.
                refresh_order_from_server();

                orderLifecycleController.orderTaxiDispatched(drivername);

                break;
            }
            case S2C_ORD_DELAY: {
                if(dataarr.length<1) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 1) / [" + msgdata + "]");
                    break;
                }

                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // A non-numeric delay throws out of dispatch rather than going through
                // onInternalError.
                int delay = Integer.parseInt(dataarr[0]);

                orderLifecycleController.orderDelay(delay);

                break;
            }
            case S2C_ORD_ON_START: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                orderLifecycleController.orderOnStart();

                break;
            }
            case S2C_ORD_TRAVELLING: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                orderLifecycleController.orderInTravelling();
                break;
            }

            case S2C_ORD_PING: {
                // The sound plays before the controller records the ping.
                playNotificationForClientPing();

                orderLifecycleController.orderPingCustomer();

                break;
            }
            case S2C_ORD_NO_CLIENT: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                orderLifecycleController.orderNoClient();
                s2dm.s2dm_disconnect();
                break;
            }
            case S2C_ORD_CANCEL_BY_CUSTOMER: {
                if(dataarr.length<1) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 1) / [" + msgdata + "]");
                    break;
                }

                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // The field count is checked, but its content is not parsed.
                orderLifecycleController.orderCancelByUser();
                s2dm.s2dm_disconnect();

                break;
            }
            case S2C_ORD_CANCEL_BY_DRIVER: {
                if(dataarr.length<1) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 1) / [" + msgdata + "]");
                    break;
                }

                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // A non-numeric reason throws before the controller or the disconnect is reached.
                int cancel_reason = Integer.parseInt(dataarr[0]);
                orderLifecycleController.orderCancelByDriver(cancel_reason);

                s2dm.s2dm_disconnect();

                break;
            }
            case S2C_ORD_TRIP_ENDED: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                orderLifecycleController.orderTripEnded();
                break;
            }
            case S2C_ORD_CASH_PAYMENT: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // -1 marks "amount unknown". It survives when the field is missing or fails to
                // parse: "abc" logs a warning and leaves -1. It is then passed on unchanged, after
                // a refresh from the server.
                long actualTotalPaymentCash = -1;

                if(dataarr.length>=1) {
                    try {
                        actualTotalPaymentCash = Long.parseLong(dataarr[0]);
                    } catch(Throwable x) {
                        L.warn("  ** x in actualTotalPaymentCash = Long.parseLong", x);
                    }
                }

                if(actualTotalPaymentCash < 0) {
                    L.warn("  ** (actualTotalPaymentCash < 0) - refresh order from server");
                    // Only this branch refreshes. The confirmation below still proceeds with -1
                    // and disconnects.
                    refresh_order_from_server();
                }

                orderLifecycleController.orderPaymentConfirm(PaymentTypes.CASH, actualTotalPaymentCash);
                s2dm.s2dm_disconnect();

                break;
            }
            case S2C_ORD_TERMINAL_PAYMENT: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // This field-count check comes after the debug log, unlike most branches.
                if(dataarr.length<1) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 1) / [" + msgdata + "]");
                    break;
                }

                // If parsing fails, -1 is passed to the controller and no refresh is made, unlike
                // the cash branch.
                long actualTotalPaymentViaCardTerminal = -1;
                try {
                    actualTotalPaymentViaCardTerminal = Long.parseLong(dataarr[0]);
                } catch(Throwable x) {
                    L.warn("  ** x in actualTotalPaymentViaCardTerminal = Long.parseLong", x);
                }

                orderLifecycleController.orderPaymentConfirm(PaymentTypes.CARD_TERMINAL, actualTotalPaymentViaCardTerminal);
                s2dm.s2dm_disconnect();

                break;
            }
            case S2D_DRV_NEW_MESSAGE:
            case S2D_NEW_MESSAGE: {
                // Fields are order number, message body and a numeric subtype. A body containing a
                // comma would shift the subtype field.
                if(dataarr.length<3) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 3) / [" + msgdata + "]");
                    break;
                }

                // Both numbers are parsed before the subtype filter, so a malformed order number
                // throws even for subtypes that are ignored.
                int ordernumber = Integer.parseInt(dataarr[0]);
                String messagebody = dataarr[1];
                int msgtype_dig = Integer.parseInt(dataarr[2]);

                // only message type 3 is handled, as a voice message from the driver
                if(msgtype_dig != 3) {
                    L.warn("  ** S2DMMessageDispatcher / " + message.getMsgType() + " / (msgType != 3) / [" + msgdata + "]");
                    break;
                }

                orderLifecycleController.orderNewVoiceMessageFromDriver(ordernumber, messagebody);

                break;
            }
            case S2C_ORD_REQUEST_EL_PAYMENT: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // Payment info is refreshed before the controller is asked to start electronic
                // payment.
                refresh_order_payment_info_from_server();

                orderLifecycleController.orderRequestElectronicPayment();

                break;
            }
            case S2C_ORD_CANCEL_EL_PAYMENT: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                orderLifecycleController.orderElectronicPaymentCanceled();

                break;
            }
            // Both error types carry an error code in the first field, forwarded as text without
            // parsing.
            case S2C_ORD_REQUEST_EL_PAYMENT_ERROR:
            case S2C_ORD_CONFIRM_EL_PAYMENT_ERROR: {
                if(dataarr.length<1) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 1) / [" + msgdata + "]");
                    break;
                }
                L.warn("   ** epayment_error: " + message.getMsgType() + " [" + msgdata + "], account: "+ orderLifecycleController.getAccountDebugInfo() + orderLifecycleController.xDebugSuffix());

                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }
                orderLifecycleController.orderElectronicPaymentError(dataarr[0]);

                break;
            }
            case S2C_ORD_CANCEL_EL_PAYMENT_MAX_RETRIES: {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // Max retries has no payload, so the controller gets a fixed error code in place
                // of a server value.
                orderLifecycleController.orderElectronicPaymentError("INVALID_CONFIRMATION_CODE_MAX");

                break;
            }
            case S2C_ORD_PROCESSING_EL_PAYMENT: {
                if(dataarr.length<2) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 2) / [" + msgdata + "]");
                    break;
                }

                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] " + message.getMsgType() + " [" + msgdata + "]");
                }

                // All amounts are longs. A non-numeric amount throws out of dispatch.
                long totalActualPayment = Long.parseLong(dataarr[0]);
                long chargedPayment = Long.parseLong(dataarr[1]);
                long blockadePayment;

                // Without a third field the blockade equals the charged amount. "500,300" gives
                // total 500, charged 300, blockade 300, while "500,300,350" gives blockade 350.
                if(dataarr.length>=3) {
                    blockadePayment = Long.parseLong(dataarr[2]);
                } else {
                    blockadePayment = Long.parseLong(dataarr[1]);
                }

                orderLifecycleController.orderProcessingEpayment(totalActualPayment, chargedPayment, blockadePayment);

                break;
            }
            case S2C_ORD_CONFIRM_EL_PAYMENT: {
                if(dataarr.length<3) {
                    onInternalError("S2DMMessageDispatcher / " + message.getMsgType() + " / (dataarr.length < 3) / [" + msgdata + "]");
                    break;
                }

                // The first three fields are total, electronic and cash amounts.
                long totalActualPayment = Long.parseLong(dataarr[0]);
                long actualElectronicPayment = Long.parseLong(dataarr[1]);
                long actualCashPayment = Long.parseLong(dataarr[2]);

                // Status 0 is the default when the short form omits the status fields.
                int ePaymentFromPINStatus = 0;
                int ePaymentFromPINErrStatus = 0;

                // -1 is overwritten on both branches below.
                long actualTotalPaymentElectronicWithPin01 = -1;
                // Stays 0 in the short form, so the split check below holds when the short form
                // puts everything in the first part.
                long actualTotalPaymentElectronicWithPin02 = 0;

                String s2dm_remote_log_prefix = "";

                // Long form: fields 3 and 4 split the electronic amount, fields 5 and 6 are the
                // status and error status, and an optional field 7 is a prefix forwarded to the
                // controller.
                if(dataarr.length>=7) {
                    if(DevConstants.debug_s2dm_dispatcher_traffic) {
                            orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] S2C_ORD_CONFIRM_EL_PAYMENT" + " [" + msgdata + "]");
                    }

                    actualTotalPaymentElectronicWithPin01 = Long.parseLong(dataarr[3]);
                    actualTotalPaymentElectronicWithPin02 = Long.parseLong(dataarr[4]);

                    ePaymentFromPINStatus = Integer.parseInt(dataarr[5]);
                    ePaymentFromPINErrStatus = Integer.parseInt(dataarr[6]);

                    if(dataarr.length>=8) {
                        s2dm_remote_log_prefix = dataarr[7];
                    } else {
                        s2dm_remote_log_prefix = "";
                    }

                } else {
                    // short form without the PIN breakdown
                    actualTotalPaymentElectronicWithPin01 = actualElectronicPayment;
                }

                if(actualCashPayment < 0) {
                    L.warn("  ** (actualCashPayment < 0) [" + actualCashPayment + "] / [" + msgdata + "]");
                }

                // Statuses 0 and 1 pass quietly, 2 is logged as a known server error, and anything
                // else as unexpected. None of them stops the confirmation.
                if((ePaymentFromPINStatus != 0) && (ePaymentFromPINStatus != 1)) {
                    if(ePaymentFromPINStatus == 2) {
                        L.warn("  ** (known error for ePaymentFromPINStatus) - SERVER_PAYMENT_OPERATION_ERROR [" + ePaymentFromPINStatus + "] / [" + msgdata + "]");
                        orderLifecycleController.logOrderEvent("(known error for ePaymentFromPINStatus) - SERVER_PAYMENT_OPERATION_ERROR [" + ePaymentFromPINStatus + "] / [" + msgdata + "]");
                    } else {
                        L.warn("  ** (detected error for ePaymentFromPINStatus) - unexpected [" + ePaymentFromPINStatus + "] / [" + msgdata + "]");
                        orderLifecycleController.logOrderEvent("  ** (detected error for ePaymentFromPINStatus) - unexpected [" + ePaymentFromPINStatus + "] / [" + msgdata + "]");
                    }
                }

                // Checks that the two parts are non-negative and add up to the electronic amount.
                // "1000,700,300,500,200,1,0" gives 500+200=700, which passes. This only logs and
                // never blocks.
                if((actualTotalPaymentElectronicWithPin01 < 0) || (actualTotalPaymentElectronicWithPin02 < 0) || ((actualTotalPaymentElectronicWithPin01+actualTotalPaymentElectronicWithPin02) != actualElectronicPayment)) {
                    L.warn("  ** (bad payment info1) [" + msgdata + "]");
                    orderLifecycleController.logOrderEvent("  ** (bad payment info1) [" + msgdata + "]");
                }

                // Checks electronic plus cash against the total: 700+300=1000 in the example
                // above. A mismatch is logged, and the controller is still notified.
                if((actualElectronicPayment+actualCashPayment) != totalActualPayment) {
                    L.warn("  ** (bad payment info2) [" + msgdata + "]");
                    orderLifecycleController.logOrderEvent("  ** (bad payment info2) [" + msgdata + "]");
                }

                // The confirmation always goes out with whatever was parsed, and then the session
                // is closed.
                orderLifecycleController.orderPaymentConfirm(PaymentTypes.ELECTRONIC, totalActualPayment, actualElectronicPayment, actualCashPayment, actualTotalPaymentElectronicWithPin01, actualTotalPaymentElectronicWithPin02, ePaymentFromPINStatus, ePaymentFromPINErrStatus, s2dm_remote_log_prefix);
                s2dm.s2dm_disconnect();

                break;
            }
            default: {
                // Types not listed above are only logged. The connection stays open.
                L.warn("  ** S2DMMessageDispatcher / unexpected message in dispatch [" + message.getMsgType() + " / " + message + "]");
                break;
            }
        } //switch
    }

    /**
     * Passes the physical-disconnect notice straight to the controller.
     */
    @Override
    public void hack_on_physical_disconnect() {
        orderLifecycleController.hack_on_physical_disconnect();
    }

    /**
     * connectCounter is the attempt number within the session. Attempt 1 starts a new session for
     * the counters below.
     */
    @Override
    public void onS2DMConnectionStatusChange(int newState, String connectionStatusMessage, int connectCounter) {
        // a new session starts when the first connect attempt begins
        if(newState == S2DM_CONN_STATUS_CONNECTING) {
            // Counters and start time reset only on the first connect attempt (counter 1). Later
            // attempts add to the same session's counters.
            if(connectCounter == 1) {
                // On attempt 1 the start time is taken and both counters are zeroed. The
                // CONNECTING case below then raises the connecting counter to 1.
                s2dmSessionStartRealtime = orderLifecycleController.elapsedRealtimeX();
                s2dmSessionCounterConnecting = 0;
                s2dmSessionCounterConnected = 0;
            }
        }

        // States other than these five need no action here.
        switch(newState) {
            case S2DM_CONN_STATUS_CONNECTING: {
                s2dmSessionCounterConnecting++;
                orderLifecycleController.on_s2dm_reconnecting(connectCounter);

                break;
            }
            case S2DM_CONN_STATUS_SENDING_LOGIN: {
                orderLifecycleController.on_s2dm_sending_logon(connectCounter);
                break;
            }
            case S2DM_CONN_STATUS_LOGON_ERROR: {
                L.warn("    ** [LOGON_ERROR] - IS2DMMessageHandler.S2DM_CONN_STATUS_LOGON_ERROR");
                orderLifecycleController.on_s2dm_logon_error();
                // After a logon error the client disconnects itself rather than retrying.
                s2dm.s2dm_disconnect();
                break;
            }
            case S2DM_CONN_STATUS_DISCONNECTED: {
                // Zero marks that no session is active.
                s2dmSessionStartRealtime = 0;
                orderLifecycleController.on_s2dm_disconnected();
                break;
            }
            case S2DM_CONN_STATUS_LOGON_OK: {
                // A successful logon means the initial-state sync is next, so the controller is
                // told it is syncing.
                s2dmSessionCounterConnected++;
                orderLifecycleController.on_s2dm_syncing_state();
                break;
            }
        } //switch
    }

    @Override
    public void onLineRecieved(String line, String extra) {
        // The raw line goes along so dispatch can store it as debug info, even when parsing yields
        // null.
        Message msg = Message.parseMessage(line);

        dispatchMessage(msg, line, extra);
    }

    public void refresh_order_payment_info_from_server() {
        orderLifecycleController.refreshOrderPaymentInfoFromServer();
    }

    public void refresh_order_from_server() {
        orderLifecycleController.refreshOrderFromServer();
    }

    /**
     * Makes the same controller call as refresh_order_from_server. It is reached from the
     * dispatching and market branches when both traffic-dump flags are on.
     */
    public void load_order_from_server_for_debug() {
        orderLifecycleController.refreshOrderFromServer();
    }

    // ===================================================================================================================================================

    private void on_s2dm_init_state(String[] dataarr, String msgdata) {
        // The mapped id decides the branch taken below. The non-patched mapping of the same server
        // state is passed along only for the old-order case.
        final String localStateId = orderLifecycleController.getLocalStateIdForS2DMServerState(dataarr[0]);
        final String non_patched_LocalStateId = orderLifecycleController.non_patched_getLocalStateIdForS2DMServerState(dataarr[0]);

        // These two intermediate states are never accepted. Each sighting throws at the end of
        // this block.
        if(     localStateId.equals("TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL_DISPATCHABLE")
             || localStateId.equals("TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL_DISPATCHING")) {

            // intermediate manual states are rejected; if one persists too long, try to clean up the database
            orderLifecycleController.logOrderEventWithDebugSuffix("[s2dm_helper] on_s2dm_init_with_strange_state - enter");
            // Only the first sighting of an episode records the start time. Later sightings
            // measure against it.
            if(hack_last_INTERMEDIATE_MANUAL_problem_start == 0) {
                hack_last_INTERMEDIATE_MANUAL_problem_start = orderLifecycleController.elapsedRealtimeX();
            }
            long diff = orderLifecycleController.elapsedRealtimeX() - hack_last_INTERMEDIATE_MANUAL_problem_start;
            L.warn("    ** got " + localStateId + " [hack_diff: " + diff + "]");
            orderLifecycleController.logOrderEvent("    ** got " + localStateId + " [hack_diff: " + diff + "]");

            // For example, a first sighting at 5000 and another at 16000 give diff 11000. That is
            // over 10*1000, so the timer resets and a database cleanup is tried before the throw.
            if(diff > 10*1000) {
                L.warn("    ** too long "+ localStateId +" [hack_diff: "+diff+"] - try to clean up");
                orderLifecycleController.logOrderEvent("    ** too long "+ localStateId +" [hack_diff: "+diff+"] - try to clean up");
                hack_last_INTERMEDIATE_MANUAL_problem_start = 0;
                orderLifecycleController.hack_try_to_cleanup_database();
            }

            // Thrown on every sighting, cleanup or not, so the caller of onLineRecieved sees each
            // one.
            throw new RuntimeException("got " + localStateId);
        }

        // Any other state ends the episode, so the next intermediate sighting starts timing from
        // scratch.
        hack_last_INTERMEDIATE_MANUAL_problem_start = 0;

        // A non-empty local id means the server already knows an order, which is synced from
        // dataarr[1..4].
        if(localStateId.length() > 0) {
            if (DevConstants.dumpS2DMTraffic) {
                L.log(" ** initial sync - detected order - sync with old order");
            }

            final int ordernumber = Integer.parseInt(dataarr[1]);
            final long multisesjaid = Long.parseLong(dataarr[2]);
            final long statusactive = Long.parseLong(dataarr[3]);
            final String assignedTaxiId;

            // The taxi id is optional: a missing fifth field or an empty one both give null.
            if(dataarr.length>4) {
                String rawd = dataarr[4];
                if("".equals(rawd)) {
                    assignedTaxiId = null;
                } else {
                    assignedTaxiId = rawd;
                }
            } else {
                assignedTaxiId = null;
            }

            orderLifecycleController.on_s2dm_init_state_old_order(localStateId, non_patched_LocalStateId, ordernumber, multisesjaid, statusactive, assignedTaxiId);
            // Connected is signalled only after the old order has been handed to the controller.
            orderLifecycleController.on_s2dm_connected();
        } else {
            if (DevConstants.dumpS2DMTraffic) {
                L.log(" ** initial sync - deteced no order - send pending order");
            }

            // throws on a malformed field
            Long.parseLong(dataarr[3]);

            // Stays -1 only if the call throws, and in that case the method returns before -1 is
            // read.
            int tempOrderId = -1;
            try {
                tempOrderId = orderLifecycleController.on_s2dm_init_state_no_order();
            } catch (Throwable e) {
                if(DevConstants.debug_s2dm_dispatcher_traffic) {
                    orderLifecycleController.logOrderEvent("               [s2dm_dispatcher] x in on_s2dm_init_state_no_order - x: " + UC.shortenExClassName(e));
                }

                L.warn("  ** x in on_s2dm_init_state - mesdata: [" + msgdata + "]", e);

                orderLifecycleController.orderUnhandledErrorDuringStart(e);
                s2dm.s2dm_disconnect();
                return;
            }

            // A negative id means no order exists on either side. The session counters and elapsed
            // time are logged to help diagnose why.
            if (tempOrderId < 0) {
                final long on_s2dm_connected_end = orderLifecycleController.elapsedRealtimeX();

                L.warn(" [s2dm_warn] on_s2dm_init_state - no orderId [" + tempOrderId + "] - mesdata: [" + msgdata
                        + "], counters: [" + s2dmSessionCounterConnecting + " / " + s2dmSessionCounterConnected
                        + "], time: (" + (on_s2dm_connected_end - s2dmSessionStartRealtime) + ")");

                orderLifecycleController.logOrderEvent("[on_s2dm_init_state] - no orderId [" + tempOrderId + "] - mesdata: [" + msgdata
                            + "], counters: [" + s2dmSessionCounterConnecting + " / " + s2dmSessionCounterConnected
                            + "], time: (" + (on_s2dm_connected_end - s2dmSessionStartRealtime) + ")");


                // If the controller kept an exception from an earlier order creation, that cause
                // is reported instead of the plain no-order outcome.
                Throwable lastCreateX = orderLifecycleController.get_last_createx_Throwable();
                if(lastCreateX != null) {
                    orderLifecycleController.orderNotCreatedDuringStartExceptionObserved(lastCreateX);

                    s2dm.s2dm_disconnect();
                    return;
                }

                orderLifecycleController.on_s2dm_no_order();

                s2dm.s2dm_disconnect();
            } else {
                // A non-negative id means the pending order was sent, so the session counts as
                // connected.
                orderLifecycleController.on_s2dm_connected();
            }
        }
    }

    /**
     * Shared path for malformed payloads and NULL messages. The text is only logged, the
     * controller gets a generic internal error, and the connection is closed.
     */
    private void onInternalError(String invalidMessage) {
        L.warn("  ** S2DMMessageDispatcher.onInternalError [" + invalidMessage + "]");

        orderLifecycleController.orderInternalError();

        s2dm.s2dm_disconnect();
    }
}
