/*
 * Wraps one driver marker so the nearby overlay can remove it later.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay;

import com.garnovan.taxi.android.lib.map.MapMarker;

class NearbyOverlayItem {

	public MapMarker mapMarker; // метка на карте

	public NearbyOverlayItem(MapMarker mapMarker) {
		this.mapMarker = mapMarker;
	}

}
