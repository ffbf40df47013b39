/*
 * Runs the customer side of an order when the server connection (s2dm) initializes: it either
 * sends a scheduled order and adopts the id the server then reports, or resumes an existing order
 * in a state the server gives. Server calls go through proxy on the calling thread. Model and
 * inOrderStateKeeper changes are posted to the UI thread with postToUIThreadAndWait, and results
 * come back through SyncedObjectHolder fields. Both init paths null balanceMonitorHelper and later
 * call initBalanceBefore, so the pre-order balance is loaded once per session. Subclasses supply
 * state navigation and reconnect dialogs.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.controller;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.OrderPaymentInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderResponseBean;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestWrapper;
import com.garnovan.taxi.android.customer.ux1.utils.BalanceMonitorHelper;
import com.garnovan.taxi.android.customer.ux1.utils.SyncedObjectHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.TempOrderExitConstants;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.lib.DialogType;
import com.garnovan.taxi.customer.lib.OrderLifecycleController;

public abstract class AndroidOrderLifecycleControllerS2DM extends AndroidOrderLifecycleControllerBase implements OrderLifecycleController{
    /**
     * Callbacks the in-order screen provides; this class itself only uses getSingletonsHolder, in
     * initBalanceBefore.
     */
    public static interface IInOrderUserInterface {
        void setOrderExitReason(TempOrderExitConstants orderExitReason, Throwable last_createx_Throwable);
        void localnewOrderState(String string);
        void on_s2dm_connected();
        void on_s2dm_disconnected();
        void on_s2dm_reconnecting(int attemptsCount);
        SingletonsHolder getSingletonsHolder();
    }
    protected IInOrderUserInterface orderScreen;
    /**
     * Set to true when an existing order is resumed; volatile because it is written on the calling
     * thread and may be read elsewhere.
     */
    protected volatile boolean logNextDriverPosition;
    /**
     * Set from the model's driverCanUseEpayment each time an order response is installed, and
     * forced to true when refreshOrderFromServer fails.
     */
    protected SyncedObjectHolder<Boolean> driverCanUseEpaymentHolder = new SyncedObjectHolder<Boolean>();
    /**
     * Holds the text built by calcPaymentInfo so getDebugPaymentInfo can read it from any thread.
     */
    protected SyncedObjectHolder<String> debugPaymentInfoHolder = new SyncedObjectHolder<String>();
    private volatile String  xDebugInfo;
    /**
     * Kept only when order creation failed and no order id could be found afterwards; cleared at
     * the start of each new-order init.
     */
    private volatile Throwable last_createx_Throwable;


    /**
     * Must be called before either init path reaches initBalanceBefore, which dereferences
     * orderScreen.
     */
    public void setInOrderUserInterface(IInOrderUserInterface orderScreen) {
        this.orderScreen  = orderScreen;
    }

 
    /**
     * Null means the balance for the current order session has not been loaded yet; see
     * initBalanceBefore.
     */
    protected volatile BalanceMonitorHelper    balanceMonitorHelper;

    @Override
    public void setLastXDebugInfo(String debugInfo) {
        this.xDebugInfo = debugInfo;
    }
    @Override
    public String xDebugSuffix() {
        // The brackets make an empty or null message visible in logs, e.g. a null value gives "
        // message: ]]null[[".
        return "   message: ]]"+xDebugInfo+"[[";
    }
    @Override
    public Throwable get_last_createx_Throwable() {
        return last_createx_Throwable;
    }


    /*************************************************************************************
     * ===============================================================================
     *                          OrderLifecycleController - s2dm_helper
     *=============================================================================*/
    @Override
    public int on_s2dm_init_state_no_order() {
        // Returns the new order id on success; -101 if no order was scheduled; otherwise the
        // negative result of installOrderFromServerAndGetOrderId, such as -103. An install failure
        // is rethrown to the caller.
        U.logOrderEvent("[s2dm_helper] on_s2dm_init_state_no_order - enter"+xDebugSuffix());
        this.balanceMonitorHelper  = null;
        last_createx_Throwable     = null;

        final SyncedObjectHolder<OrderRequestBean>  holder = new SyncedObjectHolder<OrderRequestBean>();
      
        {
            // The scheduled order is read and cleared in one UI-thread step, so it is sent at most
            // once even if init runs again.
            U.postToUIThreadAndWait(new Runnable() {
                @Override public void run() {
                    OrderRequestBean pendingOrder = model.getOrderToSendOnceOnS2DMConnect();

                    if (pendingOrder != null) {
                        U.logOrderEvent("[s2dm_helper] found scheduledOrder: "+pendingOrder);
                        holder.set(pendingOrder);
                        U.logOrderEvent("[s2dm_helper] reset scheduledOrder");
                        model.setOrderToSendOnceOnS2DMConnect(null);
                    } else {
                        U.logOrderEvent("[s2dm_helper] no pendingOrder: "+pendingOrder);
                        holder.set(pendingOrder);
                    }
                }
            }); 
        }
        boolean retryOrderCreationFlag = true;
        int         orderIdToReturn = -1;
       
        // Read after postToUIThreadAndWait returns, so the holder already has the value the
        // runnable set.
        OrderRequestBean orderToCreate = holder.get();

        if (orderToCreate == null) {
            U.logOrderEvent("[s2dm_helper] on_s2dm_init_state_no_order - (orderToCreate == null)");
            return -101;
        }

        AppRuntimeException createx = null;

        // Runs once, or twice when a 409 on create comes with no order on the server. Example:
        // pass 1 create gets 409 and install returns -103, so all orders are cleared and the flag
        // drops; pass 2 create succeeds and install returns 57, so the loop breaks and 57 is
        // returned.
        for (;;) {

            // -------------------------------------------------------------------
            //  proxi #1 - non-blocking failure
            // -------------------------------------------------------------------
            createx = null;

            try {
                U.logOrderEvent("[s2dm_helper] on_s2dm_init_state_no_order - call proxiCreateOrder - orderToCreate: "+orderToCreate);
                proxy.proxiCreateOrder(orderToCreate);

                U.logOrderEvent("[s2dm_helper] on_s2dm_init_state_no_order - call proxiCreateOrder - done");
            }
            catch (AppRuntimeException x) {
                // Any create failure raises this shared flag; this class never clears it.
                DevConstants.hack_force_service_discovery = true;
                L.warn("   * detected order create error - set hack_force_service_discovery = true");

                // The create error is not thrown, because the server may still have stored the
                // order; the install step below decides the outcome.
                createx=x;
            }
            // ==============================================================
            boolean detectedError409OnCreate = false;
            if (createx != null) {
                L.warn(" [s2dm_warn] proxiCreateOrder", createx);
                if (createx instanceof AppServiceRequestFailed) {
                    AppServiceRequestFailed error2 = (AppServiceRequestFailed) createx;
                    U.logOrderEvent(" * [s2dm_helper] proxiCreateOrder throws AppServiceRequestFailed ["+error2.getResponseCode()+"] - x: "+createx);
                }
                else if (createx instanceof AppNetworkException) {
                    U.logOrderEvent(" * [s2dm_helper] proxiCreateOrder throws AppNetworkException - x: "+createx);
                }
                else {
                    U.logOrderEvent(" * [s2dm_helper] proxiCreateOrder throws other - x: "+createx);
                }

                // Only the 409 response code triggers the clear-and-resend path; other create
                // errors go straight to the id check.
                if (createx instanceof AppServiceRequestFailed && ((AppServiceRequestFailed) createx).getResponseCode() == 409) {
                    detectedError409OnCreate = true;
                    U.logOrderEvent(" * [s2dm_helper] detectedError409OnCreate");
                }
            }

            // -------------------------------------------------------------------
            //  proxi #2 - failure is rethrown, orderId >= 0 only if the order was installed
            // -------------------------------------------------------------------
            AppRuntimeException installx = null;

            try {
                // Runs even after a create failure, so an order the server did accept is still
                // picked up.
                orderIdToReturn = installOrderFromServerAndGetOrderId();
            } catch (AppRuntimeException x) {
                installx=x;
            }
            if (installx != null) {
                L.warn("  ** [s2dm_helper] installOrderFromServer", installx);
                if (installx instanceof AppServiceRequestFailed) {
                    AppServiceRequestFailed error2 = (AppServiceRequestFailed) installx;
                    U.logOrderEvent(" * [s2dm_helper] installOrderFromServer throws AppServiceRequestFailed ["+error2.getResponseCode()+"] - x: "+installx);
                }
                else if (installx instanceof AppNetworkException) {
                    U.logOrderEvent(" * [s2dm_helper] installOrderFromServer throws AppNetworkException - x: "+installx);
                }
                else {
                    U.logOrderEvent(" * [s2dm_helper] installOrderFromServer throws other - x: "+installx);
                }
                // Unlike the create error, an install failure ends the method, leaving the pending
                // order already cleared.
                throw installx;
            }

            if (detectedError409OnCreate && orderIdToReturn<0) {
                L.warn("  ** [s2dm_helper] detected database inconsistency [detectedError409OnCreate: "+detectedError409OnCreate+", orderId: "+orderIdToReturn+"]");
                U.logOrderEvent("  ** [s2dm_helper] detected database inconsistency [detectedError409OnCreate: "+detectedError409OnCreate+", orderId: "+orderIdToReturn+"]");
                // Clears server orders before the single resend so the repeated create does not
                // hit the same 409.
                proxy.proxiClearAllOrdersRetryIgnoreErrors(true);

                if (retryOrderCreationFlag) {
                    L.warn("  ** [s2dm_helper] tryToResendOnce");
                    U.logOrderEvent("  ** [s2dm_helper] tryToResendOnce");
                    retryOrderCreationFlag = false;
                }
                else {
                    // fall (go to check if we have order id)
                    break;
                }
            }
            else {
                // Any case other than a 409 with no id ends the loop after one pass.
                break;
            }

        } // for

        // orderIdToReturn may be negative here; createx may be set even if an order was found

        if (orderIdToReturn<0) {
            // last_createx_Throwable is set only when both the id is negative and create failed; a
            // plain "no order" result leaves it null.
            if (createx != null) {
                L.warn(" [s2dm_warn] proxiCreateOrder: (createx != null) -  detected no orderId ["+orderIdToReturn+"]");
                U.logOrderEvent(" ** proxiCreateOrder: (createx != null) - detected no orderId ["+orderIdToReturn+"]");
                last_createx_Throwable = createx;
            }
            U.logOrderEvent("[s2dm_helper] on_s2dm_init_state_no_order - no current order");
            return orderIdToReturn;
        }

        // The create call threw but the server still reported an order, so the found order is
        // used.
        if (createx != null) {
            L.warn(" [s2dm_warn] proxiCreateOrder: found order after error ["+orderIdToReturn+"]");
            U.logOrderEvent(" ** proxiCreateOrder: found order after error ["+orderIdToReturn+"]");
        }

        String loginInfo = " [login: "+TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername()+"] [deviceId: "+U.getAndroidDeviceId()+"]";
        L.warn("[omgtracking] [order] orderId: "+orderIdToReturn+loginInfo);
        U.logOrderEvent("[s2dm_helper] on_s2dm_init_state_no_order - new orderId: "+orderIdToReturn);

        final int forderId = orderIdToReturn;

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // Only the id is known here; state and driver email are passed as null and the
                // times as -1.
                inOrderStateKeeper.syncOrderCache(forderId, null, null, -1L, -1L); // SAVE orderId from server
            }
        });
        // Balance is loaded only after an id is confirmed, never on the negative-return paths.
        initBalanceBefore();
        return orderIdToReturn;
    }

    private int installOrderFromServerAndGetOrderId() {
        final OrderResponseBean response = proxy.proxiGetOrderWhileProcessingError591(true);
        // -103 tells the caller no order exists on the server; the model is then left untouched.
        if (response == null) {
            return -103;
        }

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                installOrderResponseInModel(response);
            }
        });
        // The id comes from the response, not from the model, so it is returned even if the
        // install rejected nothing.
        return response.getOrderID();
    }


    /*************************************************************************************
     * ===============================================================================
     *                    OrderLifecycleController - s2dm_init_state_old_order
     *=============================================================================*/
    @Override
    public void on_s2dm_init_state_old_order(final String initStateId, final String non_patched_stateOnLogon, final int orderId, final long serverOrderCreateTimeGMT, final long serverTimeGMT, final String dispatchedEmail) {
        String patchedDispatchedEmail = dispatchedEmail;
        // In the nearby-dispatching state any driver email is dropped before it reaches the model
        // or state keeper.
        if ("TAXI_ORDER_DISPATCHING_NEARBY".equals(initStateId) && dispatchedEmail != null) {
            L.warn(" [z_patch_dispatchedDriverEmail] in init_state_old_order - initStateId: ["+initStateId+"], dispatchedDriverEmail: ["+dispatchedEmail+"]");
            patchedDispatchedEmail = null;
        }
        U.logOrderEvent("[s2dm_helper] on_s2dm_init_state_old_order("+initStateId+" / "+orderId+" / "+serverOrderCreateTimeGMT+" / "+serverTimeGMT+" / "+patchedDispatchedEmail+")"+xDebugSuffix());
        final String dispatchedDriverEmail  = patchedDispatchedEmail;
        this.balanceMonitorHelper  = null;
        // Taken together the three checks require a non-empty initStateId and orderId > 0; e.g.
        // orderId 0 with state "X" fails the second check and orderId 5 with "" fails the first.
        // initStateId must not be null, since length() is called on it.
        if (orderId > 0 && initStateId.length() == 0) {
        throw new RuntimeException("on_s2dm_init_state_old_order - (orderId > 0 && initStateId.length() == 0) ["+orderId+" / "+initStateId+"]");
        }

        if (orderId <= 0 && initStateId.length() != 0) {
        throw new RuntimeException("on_s2dm_init_state_old_order - (orderId <= 0 && initStateId.length() != 0) ["+orderId+" / "+initStateId+"]");
        }

        if (initStateId.length() == 0) {
        throw new RuntimeException("on_s2dm_init_state_old_order - (initStateId.length() == 0) ["+orderId+" / "+initStateId+"]");
        }

        // A positive order id needs a positive server create time, which syncOrderCache receives.
        if (orderId>0 && serverOrderCreateTimeGMT<=0) {
        throw new RuntimeException("on_s2dm_init_state_old_order - (orderId > 0 && serverOrderCreateTimeGMT <= 0) ["+orderId+" / "+serverOrderCreateTimeGMT+"]");
        }

        this.logNextDriverPosition = true;

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // SYNC CACHE AND SAVE orderId from server
                inOrderStateKeeper.syncOrderCache(orderId, non_patched_stateOnLogon, dispatchedDriverEmail, serverOrderCreateTimeGMT, serverTimeGMT);

                syncReconnectDialogs(initStateId);

                // -1 means no order id is installed; any other different id causes a reset so data
                // from the previous order is not mixed in.
                int oldOrderId = model.getLocalOrderServerInfo().getOrderId();
                if (oldOrderId != -1 && oldOrderId != orderId) {
                    L.warn(" ** detected order id change2 ["+oldOrderId+" / "+orderId+"]");
                    model.resetLocalOrderServerInfo();
                }
                model.getLocalOrderServerInfo().installOrderId(orderId, dispatchedDriverEmail);
            }
        });

        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // Clears any scheduled order so a later new-order init does not send it over an
                // order that already exists.
                model.setOrderToSendOnceOnS2DMConnect(null);
            }
        });

        // The order is refreshed before payment info and before logDriverInfo, so the driver data
        // logged comes from this response.
        refreshOrderFromServer();
        refreshOrderPaymentInfoFromServer();
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                logDriverInfo();
            }
        });
        
        // Only logs the mismatch; the state switch below still happens.
        if (!driverCanUseEpaymentHolder.get() && initStateId.equals("TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING")) {
            L.warn("(!driverCanUseEpaymentHolder.get() && initStateId.equals(TaxiOrderState.TAXI_ORDER_EL_PAYMENT_CONFIRM_WAITING))");
        }
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                // The state id and ETA are updated before balance loading and navigation, so
                // gotoOrderState sees the current order data.
                inOrderStateKeeper.updateOrderStateIdForExistingOrder(initStateId);
                inOrderStateKeeper.refreshETAFromOrder();
            }
        });

        initBalanceBefore();
        gotoOrderState(initStateId);
    }

    



    /**
     * Creates the helper only once per session; both init paths null the field first so each new
     * session loads its balance again.
     */
    private void initBalanceBefore() {
        if (balanceMonitorHelper != null) {
        return;
        }
        balanceMonitorHelper = new BalanceMonitorHelper(orderScreen.getSingletonsHolder());
        balanceMonitorHelper.loadBalanceBefore();
    }


    /**
     * Only the two listed states get a reconnect dialog; any other state installs none.
     */
    private void syncReconnectDialogs(String initStateId) {
        if (initStateId.equals("TAXI_ORDER_DRIVING_TO_CLIENT")) {
        installStateDialog("TAXI_ORDER_DRIVING_TO_CLIENT", DialogType.V3_RECONNECT_TAXI_COMFIRMED.name());
        }
        else if (initStateId.equals("TAXI_ORDER_ON_START")) {
        installStateDialog("TAXI_ORDER_ON_START", DialogType.V3_RECONNECT_TAXI_ON_START.name());
        }
    }

    protected abstract void gotoOrderState(String orderState);
    protected abstract void installStateDialog(String initStateId, String reconnectDialog);

    /*************************************************************************************
     * ===============================================================================
     *                    OrderLifecycleController - Payment Info
     *=============================================================================*/
    @Override
    public void refreshOrderPaymentInfoFromServer() {
        try {

            U.postToUIThreadAndWait(new Runnable() {
                @Override public void run() {
                    // The old payment info is cleared first, so a failed fetch leaves null in the
                    // model instead of data from a previous call.
                    model.getLocalOrderServerInfo().setPaymentInfo(null);
                }
            });
            final OrderPaymentInfoBean paymentInfo = proxy.proxiGetOrderPaymentInfo();
            U.postToUIThreadAndWait(new Runnable() {
                @Override public void run() {
                    model.getLocalOrderServerInfo().setPaymentInfo(paymentInfo);
                }
            });
        }
        catch(Throwable x) {
            // All errors are logged and swallowed, so callers continue without payment info.
            L.warn("x in refreshOrderPaymentInfoFromServer", x);
        }
    }

    /**
     * Called inside a UI-thread runnable since it reads the model; with no driver info both log
     * entries print null.
     */
    protected void logDriverInfo() {
        LocalDriverInfo di = model.getLocalOrderServerInfo().getLocalDriverInfo();
        String carRegistrationNumber = model.getLocalOrderServerInfo().getCarRegistrationNumber();

        String driverInfo   = null;
        String driverParams = null;

        if (di != null) {
            driverInfo = "[id: "+di.getDriverPersonalID()+", alias: "+di.getDriverAlias()+", name: "+di.getDriverName()+", imageURL: "+di.getImageURL()+", rating: "+di.getAverageRating()+", votes: "+di.getVotesCount()+", company: "+di.getTaxiCompanyName()+", carNumber: "+carRegistrationNumber+"]";
            driverParams = "[belovedStatus: "+di.getBelovedStatus()+", favCounters: "+di.getFavCounters()+", hasVoice: "+model.getLocalOrderServerInfo().driverHasVoiceCapabilities()+", canUseEpayment: "+model.getLocalOrderServerInfo().driverCanUseEpayment()+", isELPaymentSupported: "+di.isELPaymentSupported()+", capabilities: "+model.getLocalOrderServerInfo().driverOriginalCapabilities()+"]";
        }

        U.logOrderEvent("[s2dm_helper] driverInfo: "+driverInfo);
        U.logOrderEvent("[s2dm_helper] driverParams: "+driverParams);
    }


    @Override
    public String getAccountDebugInfo() {
        final SyncedObjectHolder<String> debugAccountInfoHolder = new SyncedObjectHolder<String>();
        // This default is returned when the model lookup throws, since the catch leaves the holder
        // unchanged.
        debugAccountInfoHolder.set("N/A_1");
        U.postToUIThreadAndWait(new Runnable() {
            @Override public void run() {
                String infoValue;
                try {
                    // Corporate users report their daily limit; other users report balance and
                    // number of payment instruments.
                    if (model.getLoggedUserInfo().isCorporateUser()) {
                        infoValue = String.format("corp_dailyLimit [%s]",model.getLoggedUserInfo().getCorpLimits().getDailyLimit());
                    }
                    else {
                        infoValue = String.format("balance [%s], cards[%s]",model.getLoggedUserInfo().getBalanceInfo().getBalanceDebugInfo(),model.getLoggedUserInfo().getNumberOfPaymentInstruments());
                    }
                    debugAccountInfoHolder.set(infoValue);
                }
                catch(Throwable x) {
                    L.warn("   ** x in getAccountDebugInfo",x);
                }
            }
        });
        return debugAccountInfoHolder.get();
    }

    public String getDebugPaymentInfo() {
        // Returns the last text calcPaymentInfo set, or whatever the holder starts with if no
        // order response was installed yet.
        return debugPaymentInfoHolder.get();
    }

    @Override
    public void refreshOrderFromServer() {
        try {
            final OrderResponseBean response = proxy.proxiGetOrder();
            // A null response leaves the model and driverCanUseEpaymentHolder as they were.
            if (response == null) {
                return;
            }

            U.postToUIThreadAndWait(new Runnable() {
                @Override public void run() {
                    installOrderResponseInModel(response);
                }
            });
        }
        catch(Throwable x) {
            L.warn("x in refreshOrderFromServer", x);
            // On failure the driver is treated as able to use e-payment, so the check in
            // on_s2dm_init_state_old_order does not report a mismatch.
            driverCanUseEpaymentHolder.set(true);
        }
    }


    /**
     * Runs on the UI thread. Example: old id 42 and response id 57 reset the local info before 57
     * is installed; an old id of -1 installs without reset.
     */
    private void installOrderResponseInModel(OrderResponseBean response) {
        int oldOrderId = model.getLocalOrderServerInfo().getOrderId();
        if (oldOrderId != -1 && oldOrderId != response.getOrderID()) {
            L.warn(" ** detected order id change ["+oldOrderId+" / "+response.getOrderID()+"]");
            model.resetLocalOrderServerInfo();
        }
        model.getLocalOrderServerInfo().installOrderResponse(response);
        // Checked right after the response is installed, so the state keeper is compared with
        // fresh server data.
        inOrderStateKeeper.verifyAgainstLocalOrderServerInfo();
        driverCanUseEpaymentHolder.set(model.getLocalOrderServerInfo().driverCanUseEpayment());
        // Stores the server's copy of the request and area service for a later retry.
        model.setSavedOrderForRetry(new LocalOrderRequestWrapper(response.getRequest(), response.getAreaService()));
        calcPaymentInfo();
    }

    private void calcPaymentInfo() {
        // Errors here are logged only, so a faulty price read never stops an order response from
        // being installed.
        try {
        String infoValue = "[id: "+model.getLocalOrderServerInfo().getOrderId()+", price: "+model.getLocalOrderServerInfo().getOrderResponsePrice()+"]";
        debugPaymentInfoHolder.set(infoValue);
        }
        catch(Throwable x) {
        L.warn("x in calcPaymentInfo", x);
        }
    }
}
