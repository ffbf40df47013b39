package com.garnovan.taxi.android.customer.ux1.uinew.map;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.customer.lib.MapCenterMode;

public interface IMapComponentWrapper {

	// do:
	// 1. initialize inner map component,
	// 2. Attach all Map Overlay Toysbox
	public void init(SingletonsHolder singletonsHolder, Bundle savedInstanceState, Context context);

	public void setMapCenterMode(MapCenterMode mapCenterMode);

	/**
	 * Same as the single-argument form, but also applies the given zoom level.
	 */
	public void setMapCenterMode(MapCenterMode mapCenterMode, int mapZoom);

	public MapCenterMode getMapCenterMode();

	// gpsCenterZoomMode:
	// 1. center map on GPS user position;
	// 2. NO need to move Taxi Fleet markers there
	// 3. taxi fleet markers are NOT OBSOLETE yet.
	// 4. this is default map center mode.
	public MapLatLng centerMapOnGPSPosition();

	public void centerMap(MapLatLng mapCoordsCenter);

	public MapLatLng getMapCenter();

	//
	// we have some information 'Who can host us' MapComponentHost
	//
	public boolean hasHosts();

	// keep in mind that map can be recreated even after we were added
	// order can appear when map component is not there yet
	// so, we store the hosts as a ViewGroup
	public void setViewHosts(ViewGroup viewMapHosts);

	public void refresh();

	/**
	 * The map can be recreated, so fetch the component again rather than holding on to the
	 * returned one.
	 */
	public IMapComponent getMapComponent();
	
	public void setTmpOverlayMode(int mode);
	
	public void setAutoFollowUserWhenCenterButtonIsClicked(boolean isClicked);


}
