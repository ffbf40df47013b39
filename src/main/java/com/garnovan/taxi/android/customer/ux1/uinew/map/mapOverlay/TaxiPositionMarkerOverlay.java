package com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderServerInfo;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapMarker;
import com.garnovan.taxi.customer.lib.ICommonHelper;

/**
 * Taxi position marker overlay.
 * <p>
 * Consists from:
 * <ul>
 * <li>moving Taxi icon (map marker, bitmap with text)
 * </ul>
 * <p>
 * Note: user can hide this overlay.
 */
public class TaxiPositionMarkerOverlay {
	
	private MapMarker googleMapMarker;
	
	// App context
	private Context appContext;
	
	// Map Component
	private IMapComponent mapComponent;
	private Model model;
	private ICommonHelper commonHelper;

	// Is overlay visible: this does not influence internal overlay state
	private boolean isOverlayVisible = true;
	
	// Bitmaps for icon
	private static Bitmap bitmapTaxiOnly = null;
	private static Bitmap bitmapTaxiWithPassenger = null;
	
	// Trace / debug only
	private String bitmapReason;
	// Last generated / used bitmaps
	private int lastGeneratedBitmapDistance = -1;
	private Bitmap lastGeneratedBitmap;
	private Bitmap lastTaxiBitmap;
	long lastTime = 0;
	
	public TaxiPositionMarkerOverlay(Context appContext, IMapComponent mapComponent, Model model,
			ICommonHelper commonHelper) {
		this.appContext = appContext;
		this.mapComponent = mapComponent;
		this.model = model;
		this.commonHelper = commonHelper;
	}
	
	/**
	 * Can be used to dynamically (de)attach overlay (f.e. when popup is displayed or when we not in order).
	 * @param visible whether overlay should be shown
	 */
	public void setVisible(boolean visible) {
		this.isOverlayVisible = visible;
		refresh();
	}

	/**
	 * Does nothing until the map is ready. Otherwise it shows the marker only while in an order
	 * with a known taxi position and the overlay visible, and removes it in every other case.
	 */
	public void refresh() {
		// Do not process when map not ready
		if (mapComponent.isMapReady()==false) {
			return;
		}
		// Make sure that we are added
		SimpleLocation taxiPosition = null;
		// Outside an order the position stays null, so the removal branch below runs.
		if (AppStateHelper.isInOrder()) {
			LocalOrderServerInfo localOrderServerInfo = model.getLocalOrderServerInfo();
			taxiPosition = localOrderServerInfo.getTaxiPosition();
		}
		if (taxiPosition != null && isOverlayVisible) {
			lastTaxiBitmap = prepareTaxiBitmap(taxiPosition);
			MapLatLng mapLatLng = new MapLatLng(taxiPosition.getLatitude()+0, taxiPosition.getLongitude()+0);
			// One marker is created and then reused. Later refreshes only move it and swap its
			// icon.
			if (googleMapMarker==null) {
				googleMapMarker = mapComponent.createMarker(mapLatLng, lastTaxiBitmap);
			}
			else {
				mapComponent.updateMarkerPosition(googleMapMarker, mapLatLng);
				mapComponent.updateMarkerIcon(googleMapMarker, lastTaxiBitmap);
			}
		}
		else {
			// Remove
			if (googleMapMarker!=null) {
                mapComponent.removeMarker(googleMapMarker);
                // Clearing the reference makes the next visible refresh create a new marker
                // instead of updating the removed one.
                googleMapMarker = null;
			}
		}
		
		
	}
	
	/**
	 * While driving to the client or on start, with a known first POI, this returns a generated
	 * bitmap showing the distance. In the travelling state it returns the passenger icon, and
	 * otherwise the taxi-only icon.
	 */
	private Bitmap prepareTaxiBitmap(SimpleLocation taxiPosition) {

		// Should we use moving icon showing distance first POI
		boolean useIconWithDistanceReporting = false;
		String currentStateId = model.getCurrentStateId();
		// currentStateId must not be null, because equals is called on it.
		if (currentStateId.equals("TAXI_ORDER_DRIVING_TO_CLIENT") ||
				currentStateId.equals("TAXI_ORDER_ON_START")) {
			useIconWithDistanceReporting = true;
		}
		
		boolean taxiWithPassanger = false;
		if (currentStateId.equals("TAXI_ORDER_TRAVELLING")) {
			taxiWithPassanger = true;
		}
		
		if (useIconWithDistanceReporting) {
			LocalOrderServerInfo localOrderServerInfo = model.getLocalOrderServerInfo();
			LocationBean firstPOI = null;
			if (localOrderServerInfo!=null && localOrderServerInfo.getFirstPOI()!=null) {
				firstPOI = localOrderServerInfo.getFirstPOI().getLocation();
			}
			if (firstPOI!=null) {
				
				// Calculate distance
				int distance = (int)commonHelper.distanceBetween(taxiPosition.getLatitude(), 
						taxiPosition.getLongitude(), firstPOI.getLatitude(), firstPOI.getLongitude());
				
				// Check for 'reuse last generated bitmap'
				if (distance==lastGeneratedBitmapDistance) {
					// The cast to int truncates, so 152.4 m and 152.9 m both give 152 and reuse
					// the same bitmap. Only a change in whole metres inflates a new view.
					bitmapReason = "generated reused";
					return lastGeneratedBitmap;
				}

				String distanceString = "" + distance + " m";
				
				// Inflate
				LinearLayout layoutTaxiWithLocation = (LinearLayout) LayoutInflater.from(appContext).
						inflate(R.layout.map_marker_taxi_with_location, null);
				TextView textViewTitle = (TextView) layoutTaxiWithLocation.findViewById(R.id.txtTaxiPosition);
				textViewTitle.setText(distanceString);
							
				// Take bitmap for marker
				bitmapReason = "generated new: "+distanceString;
				// Starts at -1, so the first call with any non-negative distance always generates
				// a bitmap.
				lastGeneratedBitmapDistance=distance;
				lastGeneratedBitmap = U.viewToBitmap(layoutTaxiWithLocation);
				return lastGeneratedBitmap;

			}
		}
		
		// Load new bitmaps
		if (bitmapTaxiOnly==null) {
			// The zarezan skin takes precedence over the christmas skin.
			if (UIConfigData.global__skin_zarezan__enable) {
				bitmapTaxiOnly = BitmapFactory.decodeResource(appContext
						.getResources(), R.drawable.skin_zarezan__icon_map_taxi);
			}
			else {
				if (UIConfigData.global__enable_christmas_buttons_skin) {
					bitmapTaxiOnly = BitmapFactory.decodeResource(appContext
							.getResources(), R.drawable.skin_christmas__icon_map_taxi);
				}
				else {
					bitmapTaxiOnly = BitmapFactory.decodeResource(appContext
							.getResources(), R.drawable.icon_map_taxi);
				}
			}
			bitmapTaxiWithPassenger = BitmapFactory.decodeResource(appContext.getResources(),
					R.drawable.icon_map_taxi_w_client);
		}

		Bitmap taxiBitmap = null;
		// The distance states fall through to here when there is no first POI, and get the
		// taxi-only icon.
		if (taxiWithPassanger) {
			taxiBitmap = bitmapTaxiWithPassenger;
			bitmapReason = "bitmapTaxiWithPassenger";
		}
		else {
			taxiBitmap = bitmapTaxiOnly;
			bitmapReason = "bitmapTaxiOnly";
		}
		
		return taxiBitmap;
	}
	
}
