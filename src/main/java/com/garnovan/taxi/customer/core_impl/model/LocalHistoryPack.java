/*
 * Bundles a list of trip records with one of the integer type codes declared here (100 to 104) and
 * a flag for whether only completed trips are included, so they travel together as one value.
 */
package com.garnovan.taxi.customer.core_impl.model;

import java.util.List;

public class LocalHistoryPack {

	public static final int TYPE_PRE_ORDER_CHECK = 100;
	public static final int TYPE_SEND_TICKET_FROM_MENU = 101;
	public static final int TYPE_ORDER_COMPLETED_WITH_LOW_RATING = 102;
	public static final int TYPE_ORDER_CANCELED_TROLL_PROTECTION = 103;
	public static final int TYPE_ORDER_NOT_DONE_COMMON = 104;
	
	/**
	 * Kept exactly as passed in; no copy is made and the size is not checked, so callers see later
	 * changes to the list.
	 */
	public final List<LocalTripHistoryInfo> last10Trips;
	public final int type;
	public final boolean onlyCompletedTrips;
	

	public LocalHistoryPack(List<LocalTripHistoryInfo> last10Trips, int type, boolean onlyCompletedTrips) {
		this.last10Trips = last10Trips;
		this.type = type;
		this.onlyCompletedTrips = onlyCompletedTrips;
	}
	
}
