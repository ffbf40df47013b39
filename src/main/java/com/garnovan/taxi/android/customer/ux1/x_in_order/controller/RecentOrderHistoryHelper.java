/*
 * Checks that the order held in the app model matches the newest entry in the server's trip
 * history before returning both to the caller. loadOrderInfoFromHistory reads the current order id
 * on the UI thread and waits for it. It then repeatedly fetches that order by id and the last ten
 * trips, and succeeds only when both exist and agree on order id and non-null status. Every loop
 * polls the service proxy with two-second sleeps between tries, so calls block for seconds. Each
 * failure path ends in null rather than an exception.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.controller;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.android.customer.ux1.utils.SyncedObjectHolder;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPostFinalInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;

import java.util.List;

public class RecentOrderHistoryHelper {
	/**
	 * Every server fetch in this class goes through this proxy.
	 */
	private ServiceProxy proxy;
	
	RecentOrderHistoryHelper(ServiceProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Retries only while the first returned bean has a null status; a null or empty reply stops at
	 * once. Trace: each null-status reply increments attempt, and after the fourth one attempt is
	 * 4 > 3 and the loop exits. That is at most four fetches with three two-second sleeps. Only
	 * temp[0] is examined.
	 */
	private LocalTripHistoryInfo loadOrderById(int oldOrderId) {
		int attempt = 0;
		LocalTripHistoryInfo ret = null;
		TripHistoryBean[] temp;
		
		while (true) {

			temp = proxy.proxiGetTripForId(oldOrderId);
			
			if (temp == null) {
				L.warn("    ** [rare_case_21] (temp == null)");
				break;
			}
			
			if (temp.length == 0) {
				L.warn("    ** [rare_case_22] (temp.length == 0)");
				break;
			}

			if (temp[0].getOrderStatus() != null) {
				ret = new LocalTripHistoryInfo(temp[0], false);
				break;
			} else {
				attempt++;
				L.warn("    ** [rare_case_24] retry for (temp[0].getOrderStatus() == null) ["+temp[0]+"] ["+attempt+"]");
			}
			if (attempt > 3) {
				break;
			}
			
			U.sleep(1000*2);
		}
		
		// attempt is non-zero only if a null-status retry happened, so this log records whether
		// retrying recovered the order.
		if (attempt > 0) {
			if (ret != null) 
				L.warn("    ** [rare_case_25] restored ["+attempt+"]");
			else
				L.warn("    ** [rare_case_25] FATAL ["+attempt+"]");			
		}

		return ret;
	}
		
	/**
	 * Polls the ten most recent trips until the first entry's id is at least oldOrderId, meaning
	 * the history has caught up with the current order. Each miss increments attempt. After the
	 * fourth miss attempt is 4 and the list is dropped, so the method returns null after up to
	 * four fetches.
	 */
	private List<LocalTripHistoryInfo> loadLastOrderFromTripHistory(int oldOrderId) {
		LocalTripHistoryInfo lastOrderInfo;
		List<LocalTripHistoryInfo> lastOrderInfoAll;
		int attempt = 0;
		
		while (true) {
			lastOrderInfoAll = LocalTripHistoryInfo.extractWithFixNullStatus(proxy.proxiGetLastTripsAnyStatus(10));
			if (lastOrderInfoAll.size() > 0)
				lastOrderInfo = lastOrderInfoAll.get(0);
			else 
				lastOrderInfo = null;
			// The first element is treated as the latest trip; >= lets a newer order also end the
			// wait.
			if (lastOrderInfo != null && (lastOrderInfo.getOrderIdAsInt() >= oldOrderId))
				break;
			
			attempt++;
			// The first miss is silent; logging starts from the second.
			if (attempt > 1) {
				L.warn("    ** [rare_case_31_1] lastOrderInfo.getId() < oldOrderId - sleep and try again ["+attempt+"]");
				L.warn("    ** [rare_case_31_2]    oldOrderId: "+oldOrderId);
				L.warn("    ** [rare_case_31_3] lastOrderInfo: "+lastOrderInfo);
			}
			if (attempt > 3) {
				// Discarding the list makes callers see null instead of a history that never
				// caught up.
				lastOrderInfoAll = null;
				break;
			}
			U.sleep(1000*2);
		}
		
		// Uses the same threshold as the per-miss logging, so success on the second fetch logs
		// nothing.
		if (attempt > 1) {
			if (lastOrderInfoAll != null) 
				L.warn("    ** [rare_case_31_4] restored ["+attempt+"]");
			else
				L.warn("    ** [rare_case_31_4] FATAL ["+attempt+"]");			
		}
		
		return lastOrderInfoAll;
	}
	/**
	 * Same lookup with event logging turned off.
	 */
	public LocalPostFinalInfo loadOrderInfoFromHistory() {
		return loadOrderInfoFromHistory(false /* verbose */);
	}

	/*
	 * 
	 * Load last order from history
	 *
	 * return LocalPostFinalInfo, ENSURE that oldOrderInfo.orderStatus equals lastOrderInfo.orderStatus
	 * 
	 */
	@SuppressWarnings("unused")
	public LocalPostFinalInfo loadOrderInfoFromHistory(boolean verbose) {
		// The model is read on the UI thread and the id handed back through a synchronized holder
		// while this thread waits.
		SyncedObjectHolder<Integer> holdOrderId = new SyncedObjectHolder<Integer>();
		
		U.postToUIThreadAndWait(new Runnable() {
			@Override public void run() {
				holdOrderId.set(TaxiCustomerApplication00.getSingletonsHolder().model.getLocalOrderServerInfo().getOrderId());
			}});	
		int oldOrderId = holdOrderId.get(); 
		
		if (verbose)
			U.logOrderEvent("[s2dm_helper]    oldOrderId: "+oldOrderId);

		// A non-positive id means there is no order to check, so this returns before any server
		// call.
		if (oldOrderId <= 0) {
			/* #warn_on_high_level */
			L.warn("    ** (oldOrderId <= 0) - ignore ["+oldOrderId+"]");
			U.logOrderEvent("[s2dm_helper] (oldOrderId <= 0) - ignore - "+"["+oldOrderId+"]");
			return null;
		}
		
		LocalTripHistoryInfo oldOrderInfo;
		LocalTripHistoryInfo lastOrderInfo;
		List<LocalTripHistoryInfo> lastOrderInfoAll;
		
		int attempt = 0;
		// At most two rounds. Worst case each helper sleeps 6 s per round: 2 × (6 + 6) + 2 s
		// between rounds = 26 s of sleeping, plus network time.
		while(true) {
			oldOrderInfo = loadOrderById(oldOrderId);
			
			lastOrderInfoAll = loadLastOrderFromTripHistory(oldOrderId);
			if (lastOrderInfoAll != null && lastOrderInfoAll.size() > 0)
				lastOrderInfo = lastOrderInfoAll.get(0);
			else
				lastOrderInfo = null;

			if (verbose)
				U.logOrderEvent("[s2dm_helper]  oldOrderInfo: "+oldOrderInfo);
			if (verbose)
				U.logOrderEvent("[s2dm_helper] lastOrderInfo: "+lastOrderInfo);

			// Checks run in order: both objects present, both statuses non-null, same order id,
			// same status. Any failure logs and retries.
			if (oldOrderInfo != null && lastOrderInfo != null) {
				
				if (oldOrderInfo.getOrderStatus() == null
				||  lastOrderInfo.getOrderStatus() == null) {
					/* #warn_on_high_level */
					L.warn("    ** [rare_case_history_helper] ["+attempt+"] oldOrderInfo / lastOrderInfo getOrderStatus() is null - ignore - ["+oldOrderInfo+" / "+lastOrderInfo+"]");
					U.logOrderEvent("[s2dm_helper] [history_helper] ["+attempt+"] oldOrderInfo / lastOrderInfo getOrderStatus() is null - ignore - ["+oldOrderInfo+" / "+lastOrderInfo+"]");
				} else {
					if (!oldOrderInfo.getOrderID().equals(lastOrderInfo.getOrderID())) {
						/* #warn_on_high_level */
						L.warn("    ** [rare_case_history_helper] ["+attempt+"] oldOrderInfo / lastOrderInfo getOrderID diff - ignore - ["+oldOrderInfo.getOrderID()+" / "+lastOrderInfo.getOrderID()+"]");
						U.logOrderEvent("[s2dm_helper] [history_helper] ["+attempt+"] oldOrderInfo / lastOrderInfo getOrderID diff - ignore - ["+oldOrderInfo.getOrderID()+" / "+lastOrderInfo.getOrderID()+"]");
					} else {
						if (!oldOrderInfo.getOrderStatus().equals(lastOrderInfo.getOrderStatus())) {
							/* #warn_on_high_level */
							L.warn("    ** [rare_case_history_helper] ["+attempt+"] oldOrderInfo / lastOrderInfo getOrderStatus diff - ignore - ["+oldOrderInfo.getOrderStatus()+" / "+lastOrderInfo.getOrderStatus()+"]");
							U.logOrderEvent("[s2dm_helper] [history_helper] ["+attempt+"] oldOrderInfo / lastOrderInfo getOrderStatus diff - ignore - ["+oldOrderInfo.getOrderStatus()+" / "+lastOrderInfo.getOrderStatus()+"]");
						} else {
							// Pairs the by-id record with the whole recent-trip list, not just its
							// first entry.
							return new LocalPostFinalInfo(oldOrderInfo, lastOrderInfoAll);
						}
					}
				}

			} else {
				/* #warn_on_high_level */
				L.warn("    ** [rare_case_history_helper] ["+attempt+"] oldOrderInfo / lastOrderInfo obj is null - ignore - ["+oldOrderInfo+" / "+lastOrderInfo+"]");
				U.logOrderEvent("[s2dm_helper] [history_helper] ["+attempt+"] oldOrderInfo / lastOrderInfo obj is null - ignore - ["+oldOrderInfo+" / "+lastOrderInfo+"]");
			}
			
			attempt++;
			// attempt reaches 2 after the second round, so the loop runs twice at most.
			if (attempt >= 2)
				break;
			
			U.sleep(1000*2);
		}
		
		return null;
	}

} /* RecentOrderHistoryHelper */
