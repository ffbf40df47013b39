/*
 * Pairs a POI with the new server POI id that came back for it.
 */
package com.garnovan.taxi.customer.core_impl.model;

public class LocalPOIUpdateResponse {
	
	public final LocalPOI lpoi;
	
	public final int newServerPoiId;
	
	public LocalPOIUpdateResponse(LocalPOI lpoi, int newServerPoiId) {
		this.lpoi = lpoi;
		this.newServerPoiId = newServerPoiId;
	}
}
