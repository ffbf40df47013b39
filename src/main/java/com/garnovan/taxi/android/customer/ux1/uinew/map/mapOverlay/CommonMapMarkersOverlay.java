/*
 * Keeps three map markers in step with the app model: the order pickup point, the order
 * destination point and the device location. On each refresh, every item recomputes its position
 * from the model and the current app state, then shows, moves or hides its marker through the map
 * component. Markers are created lazily the first time they are shown and afterwards only hidden,
 * never removed. A static reference to the latest instance lets the static device-marker switch
 * trigger a redraw from anywhere.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderServerInfo;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.uinew.map.IMapComponentWrapper;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.states.ClientOrderStateUtils;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapMarker;
import com.garnovan.taxi.customer.lib.MapCenterMode;

import java.util.HashSet;

public class CommonMapMarkersOverlay {
	
	/**
	 * Every constructor call sets this, so it points at the latest instance. The static setter
	 * below needs at least one instance to have been built.
	 */
	private static CommonMapMarkersOverlay hack_the_overlay;

	private IMapComponentWrapper mapWrapper;
	private IMapComponent mapComponent;
	private Model model;
	
	private boolean isOverlayVisible = true;
	/**
	 * This flag is static, so it affects whichever instance isShowPointByState runs on.
	 */
	private static boolean quick_hack_enable_device_location_marker;
	
	/**
	 * Item codes are compared with ==, so only these exact objects select a branch; an equal
	 * string created elsewhere would match none of them.
	 */
	public static final Object ORDER_START_POSITION = "ORDER_START_POSITION";
	public static final Object ORDER_END_POSITION = "ORDER_END_POSITION";
	public static final Object DEVICE_LOCATION = "DEVICE_LOCATION";
	
	/**
	 * Holds one item per marker code and is filled once in the constructor.
	 */
	private HashSet<CommonMapMarkersOverlayItem> items = new HashSet<CommonMapMarkersOverlayItem>();

	
	// Конструктор
	public CommonMapMarkersOverlay(IMapComponentWrapper mapWrapper, Model model){
		
		this.hack_the_overlay = this;
		
		this.mapWrapper = mapWrapper;
		this.mapComponent = mapWrapper.getMapComponent();
		this.model = model;
	
		items.add(new CommonMapMarkersOverlayItem(ORDER_START_POSITION, R.drawable.icon_map_point_a));
		items.add(new CommonMapMarkersOverlayItem(ORDER_END_POSITION, R.drawable.icon_map_point_b));
		items.add(new CommonMapMarkersOverlayItem(DEVICE_LOCATION, R.drawable.icon_map_user));
	}
	
	public void setVisible(boolean isOverlayVisible){
		this.isOverlayVisible = isOverlayVisible;
		refresh();
	}
	
	public void refresh(){
		
		// Before the map is ready nothing is touched, so a later refresh call is needed to place
		// the markers.
		if(!mapComponent.isMapReady()) return;
		
		for(CommonMapMarkersOverlayItem item: items){
			
			item.updateItemLocation();
			
			MapLatLng newItemLocation = item.getItemLocation();
			double newAccuracy = item.getAccuracy();
			boolean newLocked = item.isLocked();
			
			if(newItemLocation != null && isOverlayVisible){
				
				// Skips the update when U.areMapPointsNear reports the points near and both
				// accuracy and the locked flag are unchanged. Accuracy is compared exactly, so a
				// change from 10.0 to 10.5 still redraws.
				if(
						U.areMapPointsNear(item.lastItemLocation, newItemLocation)
						&&
						item.lastAccuracy == newAccuracy
						&&
						item.lastisLocked == newLocked
					)
				{
					continue;
				}
				
				item.lastItemLocation = newItemLocation;
				item.lastAccuracy = newAccuracy;
				item.lastisLocked = newLocked;
				
				// The marker is created once per item with its normal icon and then reused.
				if(item.mapMarker == null){
					item.mapMarker = mapComponent.createMarker(newItemLocation, item.resourceId);
				}
				
			
				mapComponent.updateMarkerVisibility(item.mapMarker, true);
				mapComponent.updateMarkerPosition(item.mapMarker, newItemLocation);
				
			}
			else{
				
				// Clearing the last location forces a full redraw when the point reappears, even
				// at the same place.
				item.lastItemLocation = null;
				
				if(item.mapMarker != null){
					mapComponent.updateMarkerVisibility(item.mapMarker, false);
				}
			}
			
		}
	}
	
	
	
	
	
	/**
	 * Позволяет включить отображение маркера с местоположением устройства.
	 */
	public static void set_quick_hack_enable_device_location_marker(boolean enable){
		// Stores the flag and immediately refreshes the latest overlay, so the device marker
		// appears or hides without waiting for another refresh.
		quick_hack_enable_device_location_marker = enable;
		hack_the_overlay.refresh();
	}
	
	
	
	
	


	/**
	 * Decides for each marker code whether the current app state allows it to be shown. In the
	 * logged-in-without-order state, or with the static flag on, the device marker shows unless
	 * DevConstants.env_is_ux3 or env_is_ux4 is set. In any other state it shows only while
	 * dispatching with the client out of the car. Pickup and destination markers show only while
	 * in an order.
	 */
	private boolean isShowPointByState(Object markerCode) {

		String stateId = model.getCurrentStateId();

		boolean result;
		
		if(markerCode == DEVICE_LOCATION){
			
			// В режиме logged_waiting_for_order маркер местоположения показывается, кроме ux3 и ux4.
			// for state logged_waiting_for_order
			if(AppStateHelper.isLoggedAndNotInOrder() || quick_hack_enable_device_location_marker){
				result = !DevConstants.env_is_ux3 && !DevConstants.env_is_ux4;
			}
			else{
				result = ClientOrderStateUtils.stateDispatchingButClientIsOutOfCar(stateId);
			}
		}
		else{
			if(AppStateHelper.isInOrder()){
				result = true;
			}
			else{
				result = false;
			}
		}
		
		return result;
	}
	
	
	
	
	
	/**
	 * Holds one marker's computed position, accuracy and locked flag, plus the last values pushed
	 * to the map, which refresh compares to avoid redundant updates.
	 */
	class CommonMapMarkersOverlayItem {
		
		Object markerCode; /** Идентификатор этого элемента OverlayItem-а, чтобы понимать - куда он относится */
		int resourceId;
		int resourceLockedId;
		
		/**
		 * With this constructor the locked-state icon is the same as the normal one.
		 */
		public CommonMapMarkersOverlayItem(Object markerCode, int resourceId) {
			this(markerCode, resourceId, resourceId);
		}
		
		public CommonMapMarkersOverlayItem(Object markerCode, int resourceId, int resourceLockedId) {
			super();
			this.markerCode = markerCode;
			this.resourceId = resourceId;
			this.resourceLockedId = resourceLockedId;
		}

		MapMarker mapMarker; // обработчик маркера
		
		private MapLatLng lastItemLocation; /** Последнее местоположение маркера */
		private double lastAccuracy;
		private boolean lastisLocked;
		
		private MapLatLng itemLocation; /** Текущее местоположение маркера */
		private double accuracy;
		private boolean isLocked;
		
		private LocSourceBean lsb; // Опциональное поле, будет задействовано для маркера местоположения устройства
		
		
		public MapLatLng getItemLocation() {
			return itemLocation;
		}

		public double getAccuracy() {
			return accuracy;
		}

		public boolean isLocked() {
			return isLocked;
		}

		public LocSourceBean getLsb() {
			return lsb;
		}

		//TODO сделать какой-то overlay-item
		public void updateItemLocation(){
			
			// Resetting the fields first means every early return below leaves a null location,
			// which makes refresh hide the marker.
			itemLocation = null;
			accuracy = 0;
			isLocked = false;
			lsb = null;
			
			LocalOrderServerInfo localOrderServerInfo = model.getLocalOrderServerInfo();
			
			if(!isShowPointByState(markerCode)) return;
			
			if(markerCode == ORDER_START_POSITION){
				
				if(localOrderServerInfo == null) return;
				if(localOrderServerInfo.getFirstPOI() == null) return;
				
				LocationBean loc = localOrderServerInfo.getFirstPOI().getLocation();
				
				if(loc == null) return;
				
				itemLocation = new MapLatLng(loc.getLatitude(), loc.getLongitude());
				
			}
			else if(markerCode == ORDER_END_POSITION){
				
				if(localOrderServerInfo == null) return;
				if(localOrderServerInfo.getSecondPOI() == null) return;
				
				LocationBean loc = localOrderServerInfo.getSecondPOI().getLocation();
				
				if(loc == null) return;
				
				itemLocation = new MapLatLng(loc.getLatitude(), loc.getLongitude());

			}
			else if(markerCode == DEVICE_LOCATION){
				
				// Режим следования по центру определяется тут. Хоть как-то.
				isLocked = mapWrapper.getMapCenterMode() == MapCenterMode.CLIENT;
				
				// The locked flag is set even when there is no device fix; in that case the
				// location stays null and the marker is hidden.
				lsb = model.getDeviceLocationLsb();
				
				if(lsb != null){
					itemLocation = new MapLatLng(lsb.getLatitude(), lsb.getLongitude());
					accuracy = lsb.getAccuracy();
				}
				
			}
			
		}
		
	}
	

}
