/*
 * Declares the callbacks an implementation receives while an order moves through its states, from
 * server refreshes through dispatch, travel, cancellation and payment. It also declares hooks for
 * s2dm connection and state events, and helpers for UI-thread posting and order-event logging.
 */
package com.garnovan.taxi.customer.lib;

import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.taxi.customer.core_impl.model.PaymentTypes;

public interface OrderLifecycleController
{
	// ask for order status/details
	void refreshOrderFromServer();
	void refreshOrderPaymentInfoFromServer();
	// cancel order by user
	void orderCancelByUser();

	// order already canceled by driver
	void orderCancelByDriver(int reason);

	// payment confirmed
	void orderPaymentConfirm(PaymentTypes pt, long amount);
	/**
	 * Overload of the two-argument form with extra positional values. Of these, only tip has a
	 * descriptive name, so callers and implementations must agree on the order of the rest.
	 */
	void orderPaymentConfirm(PaymentTypes pt, long amount, long longValue5, long longValue6, long tip,
							 long longValue8, int intValue1, int intValue2, String stringValue1);

	void orderTaxiDispatched(String taxiId);
	void orderDelay(int watingTime);
	void orderOnStart();
	void orderInTravelling();
	void orderTripEnded();
	void orderNoClient();

	void orderRequestElectronicPayment();
	void orderFailToDispatch();
	void orderDispatchNearby(final int distance, final int watingTime, final int numDrivers);
	void orderDispatchOnMarket(long marketId);
	void orderPingCustomer();
	void orderInternalError();//unknow error
	void orderElectronicPaymentError(String errorMessage);
	void orderElectronicPaymentCanceled();

	void orderProcessingEpayment(long orderId, long totalFare,
			long surchargeAmount);
	void orderNewDriverPosition(SimpleLocation currentLocation);
	void orderNewVoiceMessageFromDriver(int msgId,
			String what);

	// backgroud, ui, logger utils
	void postToUIThreadAndWait(Runnable runnable);
	String xDebugSuffix();
	void logOrderEventWithDebugSuffix(String message);
	void logOrderEvent(String message);
	void setLastXDebugInfo(String string);

	/**
	 * Both arguments are typed as Object, so an implementation must cast them to whatever types it
	 * expects.
	 */
	void init(Object orderEvtLogger, Object orderOptionUtils);

	String getAccountDebugInfo();

	// lifecycle test/logging info
	String getLocalStateIdForS2DMServerState(String s2dmServerState);
	/**
	 * Takes the same server-state string as getLocalStateIdForS2DMServerState and returns a local
	 * state id.
	 */
	String non_patched_getLocalStateIdForS2DMServerState(String s2dmServerState);
	void on_s2dm_init_state_old_order(String stateId, String taxiIdOrEmpty, int waitTimeout,
                                      long orderId, long marketId, String logAsLastStateOfOrder);
	/**
	 * Unlike the other on_s2dm callbacks, this one returns an int to its caller.
	 */
	int on_s2dm_init_state_no_order();
	void on_s2dm_sending_logon(int connectionAttempt);
	void on_s2dm_reconnecting(int reconnectAttempt);
	void on_s2dm_syncing_state();
	void on_s2dm_no_order();

	/**
	 * Returns a stored Throwable rather than throwing it.
	 */
	Throwable get_last_createx_Throwable();

	void on_s2dm_logon_error();

	void on_s2dm_connected();
	void hack_on_physical_disconnect();
	void hack_try_to_cleanup_database();
	void on_s2dm_disconnected();
	void forceLogout();

	void switch_to_s2dm_machine();

	void orderNotCreatedDuringStartExceptionObserved(Throwable ex);
	long elapsedRealtimeX();

	void orderUnhandledErrorDuringStart(Throwable runtimeException);
}
