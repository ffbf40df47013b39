/*
 * Represents one location in the client, such as a saved user place, a trip start or end, a search
 * hit, a server suggestion, or a corporate or general place. The type code is fixed when the
 * object is built. The location, address, server id and name come from a server bean, from raw
 * values, or from another LocalPOI. The bean constructor replaces a null address or name with an
 * empty string and logs a warning for bad user POIs. needFixing then reports which user POIs are
 * still incomplete.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.POIBean;

public class LocalPOI {

	public static final String SHORTCUT_ID_PREFIX = "]]";
	public static final String SHORTCUT_ID_SUFFIX = "[[";
	
	// types
	public static final int TYPE_USER_POI = 10001;
	
	/**
	 * Type codes are compared by exact value in the is* queries below.
	 */
	public static final int TYPE_USER_TRIP_START = 10002;
	public static final int TYPE_USER_TRIP_END = 10003;
	
	public static final int TYPE_SEARCH_RESULT = 10004;
	public static final int TYPE_SERVER_SUGGESTION = 10005;

	
	public static final int TYPE_CORPORATE_POI = 10006;
	public static final int TYPE_GENERAL_POI = 10007;
	
	
	// type
	public final int type;
	
	// source data
	private double latitude;
	private double longitude;
	
	private String address;
	
	private int serverPoiId;
	private String serverPOIName; // "own" name from the server
	
	// creation stamp (trip history)
	public final long stamp_create_at_gmt;

	
	/**
	 * Delegates with a creation stamp of 0.
	 */
	public LocalPOI(POIBean bean, int type) {
		this(bean, type, 0);
	}
	
	/**
	 * bean.getLocation() must not be null; its coordinates are read first.
	 */
	public LocalPOI(POIBean bean, int type, long stamp_create_at_gmt) {
		this.latitude = bean.getLocation().getLatitude();
		this.longitude = bean.getLocation().getLongitude();
		this.address = bean.getAddress();
		this.serverPOIName = bean.getName();
		// A null server id becomes 0.
		this.serverPoiId = bean.getPoiID() != null ? bean.getPoiID() : 0;
		this.type = type;
		this.stamp_create_at_gmt = stamp_create_at_gmt;
		
		// A missing address is always replaced with "", but a warning is logged only for user
		// POIs.
		if (
				address == null || 
				address.length() == 0) {
			if (this.type == TYPE_USER_POI) {
				L.warn("  * [bad poi] - bad address [" + address + "] for poi [" + type + "] [" + bean + "] address [" + bean.getAddress() + "]");
			}
			address = "";
		}
		if (
				serverPOIName == null || 
				serverPOIName.length() == 0) {
			if (this.type == TYPE_USER_POI) {
				L.warn("  * [bad poi] - bad serverPOIName [" + serverPOIName + "] for poi [" + type + "] [" + bean + "] address [" + bean.getAddress() + "]");
			}
			serverPOIName = "";
		}
		// A location of exactly (0, 0) is kept as it is. Only a warning is logged, and only for
		// user POIs.
		if (
				latitude == 0 && longitude == 0 &&
				this.type == TYPE_USER_POI) {
			L.warn("  * [bad poi] - bad location [" + latitude + " " + longitude + "] for poi [" + type + "] [" + bean + "] address [" + bean.getAddress() + "]");
		}		
	}
	
	/**
	 * Stores the values as given, with no empty-string replacement, so address and name may be
	 * null here.
	 */
	public LocalPOI(double latitude, double longitude, String address,
			int serverPoiId, String serverPOIName, 
			int type) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.serverPOIName = serverPOIName;
		this.serverPoiId = serverPoiId;
		this.type = type;
		this.stamp_create_at_gmt = 0;
	}

	/**
	 * Copies every value field but assigns a new type and resets the stamp to 0.
	 */
	public LocalPOI(LocalPOI poi, int type) {
		this.latitude = poi.latitude;
		this.longitude = poi.longitude;
		this.address = poi.address;
		this.serverPOIName = poi.serverPOIName;
		this.serverPoiId = poi.serverPoiId;
		this.type = type;
		this.stamp_create_at_gmt = 0;
	}
	
	public double getLatitude() {
		return this.latitude; 
	}

	public double getLongitude() {
		return this.longitude;
	}
	
	public String getResolvedAddress() {
		return this.address;
	}

	public void setResolvedAddress(String address) {
		this.address = address;
	}

	public String getServerPOIName() {
		return this.serverPOIName;
	}

	public void setServerPOIName(String name) {
		this.serverPOIName = name;
	}
	
	public void setServerPoiId(int serverPoiId) {
		this.serverPoiId = serverPoiId;
	}

	public int getServerPoiId() {
		return this.serverPoiId;
	}
	
	/**
	 * Only user POIs can need fixing. Example: a user POI at (0, 0) with a non-empty address and
	 * name returns true, and a search result in the same state returns false.
	 */
	public boolean needFixing() {
		if (type != TYPE_USER_POI) {
			return false;
		}
		if (
				address == null ||
				address.length() == 0 ||
				serverPOIName == null ||
				serverPOIName.length() == 0
			) {
			return true;
		}
		return (latitude == 0 && longitude == 0);
	}
	
	// note: keep in sync with LocalPOIPack.isAnyTypeOfPoi(int)
	
	public boolean isAnyTypeOfPoi() {
		return type == TYPE_USER_POI || type == TYPE_CORPORATE_POI || type == TYPE_GENERAL_POI;
	}
	
	public boolean isUserDefinedPoi() {
		return type == TYPE_USER_POI;
	}
	public boolean isCorporatePoi() {
		return type == TYPE_CORPORATE_POI;
	}
	public boolean isGeneralPoi() {
		return type == TYPE_GENERAL_POI;
	}
	
	public boolean isTripHistoryPoi() {
		return type == TYPE_USER_TRIP_START || type == TYPE_USER_TRIP_END;
	}
	public boolean isSearchPoi() {
		return type == TYPE_SEARCH_RESULT;
	}
	public boolean isServerSuggestion() {
		return type == TYPE_SERVER_SUGGESTION;
	}
	
	@Override
	public String toString() {
		return "lpoi [type: " + type + ", loc: [" + latitude + " " + longitude + "], address: [" + address + "], server: [" + serverPoiId + " / " + serverPOIName + "]" ;
	}
	
	
}
