/*
 * Shows a marker for each saved user address while visible and removes them all when hidden.
 * refresh builds the whole set only when none exist and clears it only when hidden. Changes to the
 * saved list while the overlay is shown therefore appear only after a hide-and-show cycle.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapMarker;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

import java.util.ArrayList;
import java.util.List;

/**
 * Рисует на карте запомненные адреса
 */
public class KnownAddressesOverlay {

	private IMapComponent mapComponent;
	private Model model;
	
	private boolean isOverlayVisible = false;

	/**
	 * After any refresh with a ready map, this list is empty whenever the overlay is hidden.
	 */
	private List<KnownAddressesOverlayItem> markers = new ArrayList<KnownAddressesOverlayItem>();

	
	
	// Конструктор
	public KnownAddressesOverlay(IMapComponent mapComponent, Model model){
		this.mapComponent = mapComponent;
		this.model = model;
	}
	
	public void setVisible(boolean isOverlayVisible){
		this.isOverlayVisible = isOverlayVisible;
		refresh();
	}
	
	private void removeMarkers(){
		
		for(int i = 0; i < markers.size(); i++){
			
			KnownAddressesOverlayItem oldItem = markers.get(i);
			
			mapComponent.removeMarker(oldItem.mapMarker);
		}
		
		// The list is replaced rather than cleared; the loop above has already removed each marker
		// from the map.
		markers = new ArrayList<KnownAddressesOverlayItem>();
	}
	
	private void createMarkers(){
		
		List<LocalPOI> localpois_user = model.getLocalPOIPack().localpois_user;
		
		for(int i = 0; i < localpois_user.size(); i++){
			
			LocalPOI localpoi_user = localpois_user.get(i);
			
			// Отображаем метки только для пользовательских адресов типа 10001
			if(localpoi_user.type == LocalPOI.TYPE_USER_POI){
				
				MapLatLng markerPointCenter = new MapLatLng(localpoi_user.getLatitude(), localpoi_user.getLongitude());

				MapMarker newMarker = mapComponent.createMarker(markerPointCenter, R.drawable.icon_map_known_address);

				KnownAddressesOverlayItem newItem = new KnownAddressesOverlayItem(newMarker);
				
				markers.add(newItem);
		
			}
		}
		
		
	}
	
	public void refresh(){
		
		if(!mapComponent.isMapReady()) return;
		
		if(!isOverlayVisible && markers.size() > 0){
			
			removeMarkers();
		}
		
		// If no saved address has the user type, the list stays empty, so every visible refresh
		// scans the saved list again.
		if(isOverlayVisible && markers.size() == 0){

			createMarkers();
		}
		
	}
	

}
