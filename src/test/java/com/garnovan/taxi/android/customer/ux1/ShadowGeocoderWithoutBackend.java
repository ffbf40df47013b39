package com.garnovan.taxi.android.customer.ux1;

import android.location.Geocoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: this device has no geocoding backend (no Google Play services), so Android's
 * Geocoder answers every look-up at once with its "Service not Available" error.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderWithoutBackend {

	@Implementation
	protected static boolean isPresent() {
		return false;
	}

	@Implementation
	protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
		listener.onError("Service not Available");
	}

	@Implementation
	protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
		listener.onError("Service not Available");
	}
}
