/*
 * Groups a user's places into three lists: user POIs, corporate POIs and trip-history points, each
 * converted from server beans into LocalPOI objects. The constructors fill the lists through the
 * three prepare methods. Later calls to deletePOI and updatePOI_ux4 change only the user list, in
 * place. The lookup queries search the user and global lists by type and server id, and
 * findNearestUserPOI finds the closest other user POI within a fixed distance.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.api.ICoreHelper;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LocalPOIPack {
    
    /**
     * The references are final, but the lists are mutable ArrayLists that the commands edit.
     */
    public final List<LocalPOI> localpois_user;
    public final List<LocalPOI> localpois_global;
    public final List<LocalPOI> localpois_history;
    

	/**
	 * A null array becomes an empty list.
	 */
	public LocalPOIPack(List<POIBean> userPOIs, TripHistoryBean[] tripHistory, List<POIBean> corpPOIs) {
		this(userPOIs, toList(tripHistory), corpPOIs);
	}
    
	public LocalPOIPack(List<POIBean> userPOIs, List<TripHistoryBean> tripHistory, List<POIBean> corpPOIs) {
		// Only the user POI list is copied or replaced when null. corpPOIs and tripHistory must
		// not be null, because their size() is called.
		List<POIBean> userPOIs_copy = userPOIs != null ? new ArrayList<POIBean>(userPOIs) : new ArrayList<POIBean>();
		this.localpois_user = prepareListOfPOIs_1(userPOIs_copy);
		this.localpois_global = prepareListOfPOIs_2(corpPOIs);
		this.localpois_history = prepareListOfPOIs_3(tripHistory);
	}
	
	/**
	 * Shares the same user and global list objects with src, so deletes or updates made through
	 * either pack appear in both. Only the history list is rebuilt.
	 */
	public LocalPOIPack(LocalPOIPack src, List<TripHistoryBean> tripHistory) {
		this.localpois_user = src.localpois_user;
		this.localpois_global = src.localpois_global;
		this.localpois_history = prepareListOfPOIs_3(tripHistory);
	}
	
	public static List<LocalPOI> prepareListOfPOIs_1(List<POIBean> poiServer_wrappers) {
		List<LocalPOI> localpois = new ArrayList<LocalPOI>();
		for (int i = 0; i < poiServer_wrappers.size(); i++) {
			POIBean poiServer_wrapper = poiServer_wrappers.get(i);
			LocalPOI lpoi = new LocalPOI(poiServer_wrapper, LocalPOI.TYPE_USER_POI);
			localpois.add(lpoi);
		}
		return localpois;
	}
	
	public static List<LocalPOI> prepareListOfPOIs_2(List<POIBean> corpPOIs) {
		List<LocalPOI> localpois = new ArrayList<LocalPOI>();
		for (int i = 0; i < corpPOIs.size(); i++) {
			POIBean poiServer_wrapper = corpPOIs.get(i);
			LocalPOI lpoi = new LocalPOI(poiServer_wrapper, LocalPOI.TYPE_CORPORATE_POI);
			localpois.add(lpoi);
		}
		return localpois;
	}
	
	/**
	 * Each trip gives up to two entries, start then end. A point is skipped when its location or
	 * its address is null. Example: in three trips where the second has no end address, the list
	 * gets five points. The generated name holds the trip index, and the id is -1.
	 */
	public static List<LocalPOI> prepareListOfPOIs_3(List<TripHistoryBean> tripBean) {
		List<LocalPOI> localpois = new ArrayList<LocalPOI>();
		for (int i = 0; i < tripBean.size(); i++) {
			TripHistoryBean tripServer_wrapper = tripBean.get(i);
			LocationBean locationStart = tripServer_wrapper.getLocationStart();
			String addressStart = tripServer_wrapper.getStartAddress();
			if (locationStart != null && addressStart != null) {
				POIBean poiBean_wrapper = new POIBean();
				poiBean_wrapper.setPoiID(-1); // n/a
				poiBean_wrapper.setName("[" + i + "] start");
				poiBean_wrapper.setAddress(addressStart);
				poiBean_wrapper.setLocation(locationStart);
				LocalPOI lpoi = new LocalPOI(poiBean_wrapper, LocalPOI.TYPE_USER_TRIP_START, tripServer_wrapper.getStamp_create_at_gmt());
				localpois.add(lpoi);
			}
			LocationBean locationEnd = tripServer_wrapper.getLocationEnd();
			String addressEnd = tripServer_wrapper.getDestAddress();
			if (locationEnd != null && addressEnd != null) {
				POIBean poiBean_wrapper = new POIBean();
				poiBean_wrapper.setPoiID(-1); // n/a
				poiBean_wrapper.setName("[" + i + "] end");
				poiBean_wrapper.setAddress(addressEnd);
				poiBean_wrapper.setLocation(locationEnd);
				LocalPOI lpoi = new LocalPOI(poiBean_wrapper, LocalPOI.TYPE_USER_TRIP_END, tripServer_wrapper.getStamp_create_at_gmt());
				localpois.add(lpoi);
			}
		}
		return localpois;
	}
	
	// Commands
	
	// CMD       : delete POI
	// Precond   : --
	// Postcond  : a user POI is removed from the lists of POIs
	public void deletePOI(int poiServerID) {
		// Removes only the first match, then stops.
		Iterator<LocalPOI> it = localpois_user.iterator();
		while (it.hasNext()) {
			LocalPOI poi = it.next();
			if (poi.type == LocalPOI.TYPE_USER_POI && poi.getServerPoiId() == poiServerID) {
				it.remove();
				break;
			}
		}
	}
	
	
	// CMD       : update POI
	// Precond   : --
	// Postcond  : a user POI is changed in the lists of POIs
	public void updatePOI_ux4(LocalPOI lpoi) {
		// 1. replace an existing user POI with the same server ID
		for (int i = 0; i < localpois_user.size(); i++) {
			// Replacing at the same index keeps the list order. The match checks only the stored
			// POI's type and the id, not the type of lpoi.
			LocalPOI poi = localpois_user.get(i);
			// (!) Hard server ID
			if (poi.type == LocalPOI.TYPE_USER_POI && poi.getServerPoiId() == lpoi.getServerPoiId()) {
				localpois_user.set(i, lpoi);
				return;
			}
		}
		// 2. otherwise append it
		localpois_user.add(lpoi);
		return;
	}
	
	// Queries
	
	// QUERY     : get ANY POI (by serverPOIType + serverPoiID)
	// Precond   : --
	// Postcond  : the LocalPOI which matches the server POI-info is returned, null if none
	public LocalPOI getAnyPOI(LocAddressBeanExternalData data) {
		// Types outside user, corporate and general return null before any search. The user list
		// is searched before the global list, and the first match on both type and id is returned.
		if (data == null) {
			return null;
		}
		if (isAnyTypeOfPoi(data.serverPOIType) == false) {
			return null;
		}
		for (LocalPOI poi : localpois_user) {
			if (poi.type == data.serverPOIType && poi.getServerPoiId() == data.serverPoiId) {
				return poi;
			}
		}
		for (LocalPOI poi : localpois_global) {
			if (poi.type == data.serverPOIType && poi.getServerPoiId() == data.serverPoiId) {
				return poi;
			}
		}
		return null;
	}
	
	
	// QUERY     : get user POI (by serverPoiId)
	// Precond   : --
	// Postcond  : a user-poi is returned that matches the poiServerID
	public LocalPOI getUserPOIByServerPoiId(int poiServerID) {
		for (LocalPOI poi : localpois_user) {
			if (poi.type == LocalPOI.TYPE_USER_POI && poi.getServerPoiId() == poiServerID) {
				return poi;
			}
		}
		return null;
	}
	
	
	
	/**
	 * Skips the candidate with the same server id, which is normally poi itself. The closest
	 * remaining user POI is returned only if its distance from helper is under MIN_NEAR_DISTANCE.
	 * Example: with candidates at 40 and 250, the one at 40 is returned; with only one at 150, the
	 * result is null. An empty list also gives null, because the distance stays at
	 * Float.MAX_VALUE.
	 */
	public LocalPOI findNearestUserPOI(LocalPOI poi, ICoreHelper helper) {
		float distance = Float.MAX_VALUE;
		LocalPOI result = null;
		for (LocalPOI poi_candidate : localpois_user) {
			if (poi_candidate.type != LocalPOI.TYPE_USER_POI) {
				continue;
			}
			if (poi_candidate.getServerPoiId() == poi.getServerPoiId() ) {
				continue;
			}
			float distance_candidate = helper.distanceBetween(
					poi.getLatitude(), poi.getLongitude(), poi_candidate.getLatitude(), poi_candidate.getLongitude());
			if (distance > distance_candidate) {
				distance = distance_candidate;
				result = poi_candidate;
			}
		}
		if (distance < MIN_NEAR_DISTANCE) {
			return result;
		}
		return null;
	}
	
	private static final int MIN_NEAR_DISTANCE = 100;
	

	private static List<TripHistoryBean> toList(TripHistoryBean[] tripHistory) {
		// Arrays.asList returns a fixed-size view backed by the array. It is only read here.
		return tripHistory != null ? Arrays.asList(tripHistory) : new ArrayList<TripHistoryBean>();
	}
	
	private static boolean isAnyTypeOfPoi(int type) {
		return type == LocalPOI.TYPE_USER_POI || type == LocalPOI.TYPE_CORPORATE_POI || type == LocalPOI.TYPE_GENERAL_POI;
	}
    
}
