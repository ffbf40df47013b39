/*
 * Draws the current order's route as a single line while the app is in an order and the overlay is
 * visible. Each refresh reads the route from the order server info. It removes the line when the
 * route is gone or the overlay is hidden, and rebuilds the line only when a different Route object
 * arrives.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay;

import com.garnovan.core.lib.Route;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapRoute;
import com.garnovan.taxi.android.lib.map.MapRouteOptions;

import java.util.ArrayList;
import java.util.List;

public class InOrderRouteOverlay {

	private IMapComponent mapComponent;
	private Model model;
	
	private boolean isOverlayVisible = true;
	
	
	/**
	 * Compared by reference, so a new Route object with the same points still causes a redraw.
	 */
	private Route lastRoute;

	private MapRoute curMapRoute;
	
	
	
	// Конструктор
	public InOrderRouteOverlay(IMapComponent mapComponent, Model model){
		this.mapComponent = mapComponent;
		this.model = model;
	}
	
	public void setVisible(boolean isOverlayVisible){
		this.isOverlayVisible = isOverlayVisible;
		refresh();
	}
	
	
	
	public void refresh(){
		
		if(!mapComponent.isMapReady()) return;
		
		boolean isMarkerVisible = isOverlayVisible && AppStateHelper.isInOrder();
		
		Route newRoute = model.getLocalOrderServerInfo().getRoute();
		
		// Удаляем сначала линию если такая уже существует, если пришло указание удалить старую линию
		if(curMapRoute != null && (newRoute == null || !isMarkerVisible)){
			
			mapComponent.removeRoute(curMapRoute);
			curMapRoute = null;
			// Resetting lastRoute lets the same route be drawn again once it becomes visible;
			// otherwise the identity check below would skip it.
			lastRoute = null;
			
			return;
		}
		
		// После этой проверки isMarkerVisible будет true
		// Здесь больше нечего удалять - попытка установки старого маршрута
		if(!isMarkerVisible) return;
		if(newRoute == null) return;
		if(lastRoute == newRoute) return;

		lastRoute = newRoute;
		
		List<SimpleLocation> routeItemsIn = lastRoute.getRouteItems();
		
		ArrayList<MapLatLng> routeItemsOut = new ArrayList<MapLatLng>();
		
		for(int i = 0; i < routeItemsIn.size(); i++){
			SimpleLocation sl = routeItemsIn.get(i);
			MapLatLng ml = new MapLatLng(sl.getLatitude(), sl.getLongitude());
			routeItemsOut.add(ml);
		}
		
		// Удаляем линию прежде чем установить новую
		if(curMapRoute != null){
			// Keeps at most one line on the map when one route replaces another.
			mapComponent.removeRoute(curMapRoute);
			curMapRoute = null;
		}
		
		MapRouteOptions mapRouteOptions = new MapRouteOptions(routeItemsOut, 7 - 1, 0x80005EEA);
		
		curMapRoute = mapComponent.createRoute(mapRouteOptions);
	}
	


}
