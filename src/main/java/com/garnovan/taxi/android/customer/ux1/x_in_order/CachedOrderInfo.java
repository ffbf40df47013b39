/*
 * Keeps per-order state in an IPreferences store under fixed keys so it can be restored for the
 * same order. saveCachedOrderInfo writes each persisted field; loadCachedOrderInfo rebuilds an
 * instance only when the stored order id is positive and equals the requested id, and clears the
 * store when a different order is stored. clearCachedOrderInfo saves a default instance, which
 * resets the stored id to -1 so later loads return null. installInfoInModel copies the cached
 * driver position, or its absence, into the model's local order server info.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order;

import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.taxi.android.customer.ux1.model.Model;

public class CachedOrderInfo {

	/**
	 * -1 means no order; loadCachedOrderInfo treats any stored id <= 0 as nothing cached.
	 */
	public int orderId = -1;
	public String dispatchedDriverEmail;
	public int dispatchedDriversCount = 0;
	
	/**
	 * Every time value defaults to -1, both in a new instance and when its key is missing on load.
	 */
	public long createRealtime = -1;
	public long dispatchingStartRealtimeOffset = -1;
	public long taxiDispatchedRealtimeOffset = -1;
	public long taxiETARealtimeOffset = -1;
	public long taxiOnStartRealtimeOffset = -1;
	public long taxiOnChargingStartRealtimeOffset = -1;
	public long taxiTravelingWithClientRealtimeOffset = -1;
	public long taxiTripEndedRealtimeOffset = -1;
	
	public boolean lastDispatchingIsOnMarket;
	/**
	 * These three ints start at 0 in a new instance but load as -1 when their keys are missing.
	 */
	public int lastDispatchingAttemptsInfo;
	public int lastDispatchingTotalCarsInfo;
	public int lastDispatchingNearbyCarsInfo;
	
	public boolean taxiIsETADelayed = false;
	
	/**
	 * Only when this is true are the two coordinates used by installInfoInModel; otherwise the
	 * model's taxi position is set to null.
	 */
	public boolean lastDriverPosIsReal = false;
	public float lastDriverPosLatitude = -1;
	public float lastDriverPosLongitude = -1;
	
	
	public boolean newisInDispachedPhase = false;
	public int newcounterRedispatchedOnDriverChange = 0;
	public int newcounterDelaysForAllDispatches = 0;
	
	public boolean newisTripEndedDisplayed = false;
	public boolean newisEpaymentScreenDisplayed = false;
	public String newPaymentDebugInfo1;
	public String newPaymentDebugInfo2;
	
	/**
	 * These three values are neither written by saveCachedOrderInfo nor read by
	 * loadCachedOrderInfo, so they live only in memory and are 0 in each loaded instance.
	 */
	public long newPaymentDebugInfo2__paid_via_cash;
	public long newPaymentDebugInfo2__paid_via_account;
	public long newPaymentDebugInfo2__paid_via_def_pin;
	
	/**
	 * Starts empty, and load also falls back to an empty string, so it is never null after a load.
	 */
	public String oldHistory = "";
	
	
	
	/**
	 * These strings are the storage keys; renaming one leaves values already stored under the old
	 * name unread.
	 */
	private static final String CACHED_ORDER_INFO_ORDER_ID = "CACHED_ORDER_INFO_ORDER_ID";
	private static final String CACHED_ORDER_INFO_DISPATCHED_DRIVER_EMAIL = "CACHED_ORDER_INFO_DISPATCHED_DRIVER_EMAIL";
	private static final String CACHED_ORDER_INFO_DISPATCHED_DRIVERS_COUNT = "CACHED_ORDER_INFO_DISPATCHED_DRIVERS_COUNT";
	
	/**
	 * Neither load nor save refers to this key.
	 */
	private static final String CACHED_ORDER_INFO_CREATE_TIME = "CACHED_ORDER_INFO_CREATE_TIME"; // OBSOLETE
	private static final String CACHED_ORDER_INFO_CREATE_REALTIME = "CACHED_ORDER_INFO_CREATE_REALTIME";
	private static final String CACHED_ORDER_INFO_DISPATCHING_START_REALTIME_OFFSET = "CACHED_ORDER_INFO_DISPATCHING_START_REALTIME_OFFSET";
	private static final String CACHED_ORDER_INFO_TAXI_DISPATCHED_REALTIME_OFFSET = "CACHED_ORDER_INFO_TAXI_DISPATCHED_REALTIME_OFFSET";
	private static final String CACHED_ORDER_INFO_TAXI_ETA_REALTIME_OFFSET = "CACHED_ORDER_INFO_TAXI_ETA_REALTIME_OFFSET";
	private static final String CACHED_ORDER_INFO_TAXI_ON_START_REALTIME_OFFSET = "CACHED_ORDER_INFO_TAXI_ON_START_REALTIME_OFFSET";
	private static final String CACHED_ORDER_INFO_TAXI_ON_CHARGING_START_REALTIME_OFFSET = "CACHED_ORDER_INFO_TAXI_ON_CHARGING_START_REALTIME_OFFSET";
	private static final String CACHED_ORDER_INFO_TAXI_TRAVELING_WITH_CLIENT_REALTIME_OFFSET = "CACHED_ORDER_INFO_TAXI_TRAVELING_WITH_CLIENT_REALTIME_OFFSET";
	private static final String CACHED_ORDER_INFO_TAXI_ORDER_ENDED_REALTIME_OFFSET = "CACHED_ORDER_INFO_TAXI_ORDER_ENDED_REALTIME_OFFSET";
	
	private static final String CACHED_ORDER_INFO_LAST_DISPATCHING_IS_ON_MARKET = "CACHED_ORDER_INFO_LAST_DISPATCHING_IS_ON_MARKET";
	private static final String X_CACHED_ORDER_INFO_LAST_DISPATCHING_ATTEMPTS = "X_CACHED_ORDER_INFO_LAST_DISPATCHING_ATTEMPTS";
	private static final String X_CACHED_ORDER_INFO_LAST_DISPATCHING_TOTAL_CARS = "X_CACHED_ORDER_INFO_LAST_DISPATCHING_TOTAL_CARS";
	private static final String X_CACHED_ORDER_INFO_LAST_DISPATCHING_NEARBY_CARS = "X_CACHED_ORDER_INFO_LAST_DISPATCHING_NEARBY_CARS";
	/**
	 * Neither load nor save refers to this key.
	 */
	private static final String CACHED_ORDER_INFO_LAST_DISPATCHING_MARKET_TIMEOUT = "CACHED_ORDER_INFO_LAST_DISPATCHING_MARKET_TIMEOUT"; // OBSOLETE
	private static final String CACHED_ORDER_INFO_IS_ETA_DELAYED = "CACHED_ORDER_INFO_IS_ETA_DELAYED";
	
	private static final String CACHED_ORDER_INFO_LAST_DRIVER_POS_IS_REAL = "CACHED_ORDER_INFO_LAST_DRIVER_POS_IS_REAL"; 
	private static final String CACHED_ORDER_INFO_LAST_DRIVER_POS_LATITUDE = "CACHED_ORDER_INFO_LAST_DRIVER_POS_LATITUDE"; 
	private static final String CACHED_ORDER_INFO_LAST_DRIVER_POS_LONGITUDE = "CACHED_ORDER_INFO_LAST_DRIVER_POS_LONGITUDE"; 
	
	private static final String CACHED_ORDER_NEW_IS_IN_DISPATCHED_PHASE = "CACHED_ORDER_NEW_IS_IN_DISPATCHED_PHASE"; 
	private static final String CACHED_ORDER_NEW_COUNTER_REDISPATCHED_ON_DRIVER_CHANGE = "CACHED_ORDER_NEW_COUNTER_REDISPATCHED_ON_DRIVER_CHANGE"; 
	private static final String CACHED_ORDER_NEW_COUNTER_DELAYS_FOR_ALL_DISPATCHES = "CACHED_ORDER_NEW_COUNTER_DELAYS_FOR_ALL_DISPATCHES"; 
	
	private static final String CACHED_ORDER_NEW_TRIP_ENDED_DISPLAYED = "CACHED_ORDER_NEW_TRIP_ENDED_DISPLAYED"; 
	private static final String CACHED_ORDER_NEW_EPAYMENT_SCREEN_DISPLAYED = "CACHED_ORDER_NEW_EPAYMENT_SCREEN_DISPLAYED"; 
	private static final String CACHED_ORDER_NEW_PAYMENT_DEBUG_INFO_1 = "CACHED_ORDER_NEW_PAYMENT_DEBUG_INFO_1"; 
	private static final String CACHED_ORDER_NEW_PAYMENT_DEBUG_INFO_2 = "CACHED_ORDER_NEW_PAYMENT_DEBUG_INFO_2"; 
	
	private static final String CACHED_ORDER_OLD_HISTORY = "CACHED_ORDER_OLD_HISTORY"; 
	
	
	
	/**
	 * Synchronized on the class object. Returns null when nothing is cached or the cache holds
	 * another order; otherwise every persisted field is read back with a default for missing keys.
	 */
	public synchronized static CachedOrderInfo loadCachedOrderInfo(IPreferences prefs, int orderId) {
		
		int cached_orderId = prefs.getInt(CACHED_ORDER_INFO_ORDER_ID, -1); 
		// Example: after clearCachedOrderInfo the stored id is -1, so this returns null without
		// changing the store.
		if (cached_orderId <= 0) {
			return null;
		}
		
		// cached info belongs to another order: drop it
		if (cached_orderId != orderId) {
			// Example: stored id 42, requested 57; the clear writes id -1, so a repeated load for
			// 57 now stops at the first check.
			clearCachedOrderInfo(prefs);
			return null;
		}
		
		CachedOrderInfo res = new CachedOrderInfo();
		
		res.orderId = cached_orderId;
		// A missing string key yields null here.
		res.dispatchedDriverEmail = prefs.getString(CACHED_ORDER_INFO_DISPATCHED_DRIVER_EMAIL, null);
		res.dispatchedDriversCount = prefs.getInt(CACHED_ORDER_INFO_DISPATCHED_DRIVERS_COUNT, 0); 
		
		res.createRealtime = prefs.getLong(CACHED_ORDER_INFO_CREATE_REALTIME, -1); 
		res.dispatchingStartRealtimeOffset = prefs.getLong(CACHED_ORDER_INFO_DISPATCHING_START_REALTIME_OFFSET, -1); 
		res.taxiDispatchedRealtimeOffset = prefs.getLong(CACHED_ORDER_INFO_TAXI_DISPATCHED_REALTIME_OFFSET, -1); 
		res.taxiETARealtimeOffset = prefs.getLong(CACHED_ORDER_INFO_TAXI_ETA_REALTIME_OFFSET, -1); 
		res.taxiOnStartRealtimeOffset = prefs.getLong(CACHED_ORDER_INFO_TAXI_ON_START_REALTIME_OFFSET, -1); 
		res.taxiOnChargingStartRealtimeOffset = prefs.getLong(CACHED_ORDER_INFO_TAXI_ON_CHARGING_START_REALTIME_OFFSET, -1); 
		res.taxiTravelingWithClientRealtimeOffset = prefs.getLong(CACHED_ORDER_INFO_TAXI_TRAVELING_WITH_CLIENT_REALTIME_OFFSET, -1); 
		res.taxiTripEndedRealtimeOffset = prefs.getLong(CACHED_ORDER_INFO_TAXI_ORDER_ENDED_REALTIME_OFFSET, -1); 
		
		res.lastDispatchingIsOnMarket = prefs.getBoolean(CACHED_ORDER_INFO_LAST_DISPATCHING_IS_ON_MARKET, false); 
		// The -1 default for missing keys differs from the field initializer of 0.
		res.lastDispatchingAttemptsInfo = prefs.getInt(X_CACHED_ORDER_INFO_LAST_DISPATCHING_ATTEMPTS, -1);
		res.lastDispatchingTotalCarsInfo = prefs.getInt(X_CACHED_ORDER_INFO_LAST_DISPATCHING_TOTAL_CARS, -1);
		res.lastDispatchingNearbyCarsInfo = prefs.getInt(X_CACHED_ORDER_INFO_LAST_DISPATCHING_NEARBY_CARS, -1);
		
		res.taxiIsETADelayed = prefs.getBoolean(CACHED_ORDER_INFO_IS_ETA_DELAYED, false);
		
		res.lastDriverPosIsReal = prefs.getBoolean(CACHED_ORDER_INFO_LAST_DRIVER_POS_IS_REAL, false);
		// Missing coordinates come back as -1, matching the field defaults.
		res.lastDriverPosLatitude = prefs.getFloat(CACHED_ORDER_INFO_LAST_DRIVER_POS_LATITUDE, -1);
		res.lastDriverPosLongitude = prefs.getFloat(CACHED_ORDER_INFO_LAST_DRIVER_POS_LONGITUDE, -1);
		
		
		res.newisInDispachedPhase = prefs.getBoolean(CACHED_ORDER_NEW_IS_IN_DISPATCHED_PHASE, false);
		res.newcounterRedispatchedOnDriverChange = prefs.getInt(CACHED_ORDER_NEW_COUNTER_REDISPATCHED_ON_DRIVER_CHANGE, 0);
		res.newcounterDelaysForAllDispatches = prefs.getInt(CACHED_ORDER_NEW_COUNTER_DELAYS_FOR_ALL_DISPATCHES, 0);
		
		res.newisTripEndedDisplayed = prefs.getBoolean(CACHED_ORDER_NEW_TRIP_ENDED_DISPLAYED, false);
		res.newisEpaymentScreenDisplayed = prefs.getBoolean(CACHED_ORDER_NEW_EPAYMENT_SCREEN_DISPLAYED, false);
		res.newPaymentDebugInfo1 = prefs.getString(CACHED_ORDER_NEW_PAYMENT_DEBUG_INFO_1, null);
		res.newPaymentDebugInfo2 = prefs.getString(CACHED_ORDER_NEW_PAYMENT_DEBUG_INFO_2, null);
		
		// Falls back to an empty string, not null.
		res.oldHistory = prefs.getString(CACHED_ORDER_OLD_HISTORY, "");
		
		return res;
	}

	/**
	 * Writes the fields in one fixed order, order id first; coi must not be null, since each of
	 * its fields is read.
	 */
	public static void saveCachedOrderInfo(IPreferences prefs, CachedOrderInfo coi) {
		prefs.putInt(CACHED_ORDER_INFO_ORDER_ID, coi.orderId); 
		prefs.putString(CACHED_ORDER_INFO_DISPATCHED_DRIVER_EMAIL, coi.dispatchedDriverEmail);
		prefs.putInt(CACHED_ORDER_INFO_DISPATCHED_DRIVERS_COUNT, coi.dispatchedDriversCount);
		
		prefs.putLong(CACHED_ORDER_INFO_CREATE_REALTIME, coi.createRealtime);
		prefs.putLong(CACHED_ORDER_INFO_DISPATCHING_START_REALTIME_OFFSET, coi.dispatchingStartRealtimeOffset);
		prefs.putLong(CACHED_ORDER_INFO_TAXI_DISPATCHED_REALTIME_OFFSET, coi.taxiDispatchedRealtimeOffset);
		prefs.putLong(CACHED_ORDER_INFO_TAXI_ETA_REALTIME_OFFSET, coi.taxiETARealtimeOffset);
		prefs.putLong(CACHED_ORDER_INFO_TAXI_ON_START_REALTIME_OFFSET, coi.taxiOnStartRealtimeOffset);
		prefs.putLong(CACHED_ORDER_INFO_TAXI_ON_CHARGING_START_REALTIME_OFFSET, coi.taxiOnChargingStartRealtimeOffset);
		prefs.putLong(CACHED_ORDER_INFO_TAXI_TRAVELING_WITH_CLIENT_REALTIME_OFFSET, coi.taxiTravelingWithClientRealtimeOffset);
		prefs.putLong(CACHED_ORDER_INFO_TAXI_ORDER_ENDED_REALTIME_OFFSET, coi.taxiTripEndedRealtimeOffset);
		
		prefs.putBoolean(CACHED_ORDER_INFO_LAST_DISPATCHING_IS_ON_MARKET, coi.lastDispatchingIsOnMarket);
		
		prefs.putInt(X_CACHED_ORDER_INFO_LAST_DISPATCHING_ATTEMPTS, coi.lastDispatchingAttemptsInfo);
		prefs.putInt(X_CACHED_ORDER_INFO_LAST_DISPATCHING_TOTAL_CARS, coi.lastDispatchingTotalCarsInfo);
		prefs.putInt(X_CACHED_ORDER_INFO_LAST_DISPATCHING_NEARBY_CARS, coi.lastDispatchingNearbyCarsInfo);
		
		prefs.putBoolean(CACHED_ORDER_INFO_IS_ETA_DELAYED, coi.taxiIsETADelayed);
		
		
		prefs.putBoolean(CACHED_ORDER_INFO_LAST_DRIVER_POS_IS_REAL, coi.lastDriverPosIsReal);
		prefs.putFloat(CACHED_ORDER_INFO_LAST_DRIVER_POS_LATITUDE, coi.lastDriverPosLatitude);
		prefs.putFloat(CACHED_ORDER_INFO_LAST_DRIVER_POS_LONGITUDE, coi.lastDriverPosLongitude);
		
		
		prefs.putBoolean(CACHED_ORDER_NEW_IS_IN_DISPATCHED_PHASE, coi.newisInDispachedPhase);
		prefs.putInt(CACHED_ORDER_NEW_COUNTER_REDISPATCHED_ON_DRIVER_CHANGE, coi.newcounterRedispatchedOnDriverChange);
		prefs.putInt(CACHED_ORDER_NEW_COUNTER_DELAYS_FOR_ALL_DISPATCHES, coi.newcounterDelaysForAllDispatches);
		
		prefs.putBoolean(CACHED_ORDER_NEW_TRIP_ENDED_DISPLAYED, coi.newisTripEndedDisplayed);
		prefs.putBoolean(CACHED_ORDER_NEW_EPAYMENT_SCREEN_DISPLAYED, coi.newisEpaymentScreenDisplayed);
		prefs.putString(CACHED_ORDER_NEW_PAYMENT_DEBUG_INFO_1, coi.newPaymentDebugInfo1);
		prefs.putString(CACHED_ORDER_NEW_PAYMENT_DEBUG_INFO_2, coi.newPaymentDebugInfo2);
		
		prefs.putString(CACHED_ORDER_OLD_HISTORY, coi.oldHistory);
	}

	public static void clearCachedOrderInfo(IPreferences prefs) {
		// Writes a fresh instance: id -1, time values -1, counts and flags 0 or false, strings
		// null, and oldHistory empty. Because the id becomes -1, any later load returns null
		// before reading the other keys.
		saveCachedOrderInfo(prefs, new CachedOrderInfo());
	}

	public CachedOrderInfo() {
		
	}
	
	/**
	 * When the flag is false the taxi position is set to null, so a position set earlier is
	 * removed rather than left in place.
	 */
	public void installInfoInModel(Model model) {
		if (lastDriverPosIsReal) {
			SimpleLocation loc = new SimpleLocation(lastDriverPosLatitude, lastDriverPosLongitude);
			model.getLocalOrderServerInfo().setTaxiPosition(loc);
		} else {
			model.getLocalOrderServerInfo().setTaxiPosition(null);
		}
	}
}
