/*
 * Immutable inputs for one resolve, built in one of two modes: coordinates to address, or a
 * location name searched within an area service. The mode is recorded in areCoordinatesValid.
 * Fields a mode does not use get placeholders: -1 for coordinates, area and search mode, and null
 * for the name and the device source. Each request also carries the Android context, communicator
 * and Solr resolver given at construction.
 */
package com.garnovan.core.lib;

import android.content.Context;

import com.garnovan.core.lib.api.net.ICommunicator;

public class ResolveLocAddressRequest {
	
	/**
	 * Values for searchByNameMode in name searches; coordinate requests store -1 instead.
	 */
	public static final int SEARCH_BY_NAME_MODE_SINGLE_RESULT = 20200;
	public static final int SEARCH_BY_NAME_MODE_ORDER_START_POINT = 20201;
	public static final int SEARCH_BY_NAME_MODE_ORDER_END_POINT = 20202;
	public static final int SEARCH_BY_NAME_MODE_FAVORITE = 20203;
	public final Context context;
	public final ICommunicator communicator;
	public final LocSourceBean deviceLsb;
	public final int searchByNameMode;
	public final double latitude;
    public final double longitude;
    public final String locationName;
    public final int areaServiceID;
    public final boolean areCoordinatesValid;
    public final boolean useProxyIfNeeded;
    public final TaxistartsSolrResolver taxistartsSolrResolver;
    

	public ResolveLocAddressRequest(TaxistartsSolrResolver taxistartsSolrResolver, double latitude, double longitude, Context context,
			ICommunicator communicator){
		// Coordinate requests built this way do not use a proxy.
		this(taxistartsSolrResolver, latitude, longitude, context, communicator, false);
	}

	public ResolveLocAddressRequest(TaxistartsSolrResolver taxistartsSolrResolver, double latitude, double longitude, Context context,
			ICommunicator communicator, boolean useProxyIfNeeded){
		
		this.taxistartsSolrResolver = taxistartsSolrResolver;
		
        this.latitude = latitude;
        this.longitude = longitude;
        this.areCoordinatesValid = true;
        this.locationName = null;
        this.areaServiceID = -1;
        this.searchByNameMode = -1; // na
		this.context = context;
		this.communicator = communicator;
        this.useProxyIfNeeded = useProxyIfNeeded;
        this.deviceLsb = null; // na
	}
	
	// Search by location name.
	public ResolveLocAddressRequest(TaxistartsSolrResolver taxistartsSolrResolver, String locationName, int areaServiceID, int searchByNameMode, Context context,
			ICommunicator communicator, LocSourceBean deviceLsb){
		
		this.taxistartsSolrResolver = taxistartsSolrResolver;
		
        // These -1 values are placeholders; areCoordinatesValid being false is what marks them
        // unusable.
        this.latitude = -1;
        this.longitude = -1;
        this.areCoordinatesValid = false;
        this.locationName = locationName;
        this.areaServiceID = areaServiceID;
        this.searchByNameMode = searchByNameMode;
		this.context = context;
		this.communicator = communicator;
        // Name searches always allow a proxy, unlike the coordinate constructors.
        this.useProxyIfNeeded = true;
        this.deviceLsb = deviceLsb;
	}
	
	   public LocSourceBean getDeviceLsb() {
			return deviceLsb;
		}

	public boolean areCoordinatesValid() {
			return areCoordinatesValid;
		}

	@Override
	public String toString(){
		// Uses the mode flag to print either the coordinates or the searched name.
		return "ResolveLocAddressRequest " + (areCoordinatesValid ? 
				"[for: " + latitude + " / " + longitude + "]" : 
					"[for: " + locationName + "]");
	}

}
