/*
 * Draws a car marker for each nearby driver reported in the model, only in the ux4 environment.
 * Each refresh compares the current driver array with the last one by reference. When they differ,
 * it removes all markers and creates new ones from the array. Hiding works by treating the array
 * as null, which clears the markers.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay;

import android.graphics.Bitmap;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.model.LocalDriverLocationInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalNearbyStatsInfo;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * Рисует на карте ближайшие к вам машины
 */
public class NearbyObjectsOverlay {

	private IMapComponent mapComponent;
	private Model model;
	
	private LocalNearbyStatsInfo nearbyStats; // удобство
	
	private boolean isOverlayVisible = false;

	private List<NearbyOverlayItem> markers = new ArrayList<NearbyOverlayItem>();

	/**
	 * Holds the last array drawn, compared by identity; null means no markers are shown.
	 */
	private LocalDriverLocationInfo[] lastDrivers;
	
	
	// Конструктор
	public NearbyObjectsOverlay(IMapComponent mapComponent, Model model){
		this.mapComponent = mapComponent;
		this.model = model;
		
		this.nearbyStats = this.model.getLocalNearbyStats(); 
	}
	
	public void setVisible(boolean isOverlayVisible){
		this.isOverlayVisible = isOverlayVisible;
		refresh();
	}
	
	
	
	public void refresh(){
		
		if(!DevConstants.env_is_ux4) return;
		if(!mapComponent.isMapReady()) return;
		
		LocalDriverLocationInfo[] drivers = model.getLocalNearbyStats().getCurrentDriverStats().driverLocations;
		
		// With the overlay hidden, a non-null lastDrivers no longer matches, so the old markers
		// are removed. If they were already cleared, the check below returns early.
		if(!isOverlayVisible) drivers = null;
		
		// This is a reference check: if the model still holds the same array, nothing happens,
		// while a new array is redrawn in full even if positions are unchanged.
		if(lastDrivers == drivers) return;
		
		// Удаляем старые маркеры
		for(int i = 0; i < markers.size(); i++){
			
			NearbyOverlayItem oldItem = markers.get(i);
			
			mapComponent.removeMarker(oldItem.mapMarker);
		}
		
		markers = new ArrayList<NearbyOverlayItem>();
		
		lastDrivers = drivers;
		
		if(drivers == null) return;
		
		Bitmap serviceIcon = nearbyStats.getCurrentServiceCarIcon();
		
		for(int i = 0; i < drivers.length; i++){
			
			MapLatLng markerPointCenter = new MapLatLng(drivers[i].latitude, drivers[i].longitude);
			
			MapMarker newMarker = null;
			
			// Icon priority is the service bitmap first, then the first enabled skin, then the
			// default taxi icon.
			if(serviceIcon != null){
				
				newMarker = mapComponent.createMarker(markerPointCenter, serviceIcon);
			}
			else{
				
				if(UIConfigData.global__skin_zarezan__enable){
					newMarker = mapComponent.createMarker(markerPointCenter, R.drawable.skin_zarezan__icon_map_taxi);
				}
				else if(UIConfigData.global__enable_christmas_buttons_skin){
					newMarker = mapComponent.createMarker(markerPointCenter, R.drawable.skin_christmas__icon_map_taxi);
				}
				else{
					newMarker = mapComponent.createMarker(markerPointCenter, R.drawable.icon_map_taxi);
				}
				
			}
			
			NearbyOverlayItem newItem = new NearbyOverlayItem(newMarker);
			
			markers.add(newItem);
		}
		
		
	}
	



}
