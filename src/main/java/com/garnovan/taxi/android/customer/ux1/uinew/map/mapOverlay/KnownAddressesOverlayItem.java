/*
 * Wraps the map marker that the known-addresses overlay creates and later removes.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay;

import com.garnovan.taxi.android.lib.map.MapMarker;

class KnownAddressesOverlayItem {
	
	public MapMarker mapMarker; // метка на карте
	
	
	public KnownAddressesOverlayItem(MapMarker mapMarker){
		this.mapMarker = mapMarker;
	}

}
