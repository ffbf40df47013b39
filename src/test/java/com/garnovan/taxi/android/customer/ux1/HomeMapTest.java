package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mapbox.old_mapboxsdk.overlay.Marker;
import com.mapbox.old_mapboxsdk.util.NetworkUtils;
import com.mapbox.old_mapboxsdk.views.MapView;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** J14: the home map centred on the user, the place's services, free drivers as markers, and the pickup following the dragged map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HomeMapTest {

	@Test
	public void homeMapShowsServicesAndDriversAndReverseGeocodesTheDraggedPickup() {
		backend();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // the phone has been on for a while
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		waitForText("Main Street 33");
		MapView map = mapView();
		passUntil("the Standard service's drivers", () -> map.getMarkers().size() == 4, 20000);
		passUntil("the map centred on the user", () -> Math.abs(map.getCenter().getLatitude() - 42.6977) < 1e-4
				&& Math.abs(map.getCenter().getLongitude() - 23.3219) < 1e-4, 10000);
		for (Marker m : map.getMarkers()) assertEquals(42.6977, m.getPoint().getLatitude(), 0.01);
		// a map tile, fetched as the renderer does, with the tile server's basic authorization
		Object[] tile = new Object[1];
		new Thread(() -> {
			try { tile[0] = NetworkUtils.getRawDataForTile("https://127.0.0.1:" + backend().getPort() + "/EasyTaxi/img/logo.png").bitmap; } catch (Exception e) { tile[0] = e; }
		}).start();
		passUntil("the tile", () -> tile[0] != null, 20000);
		assertTrue(String.valueOf(tile[0]), tile[0] instanceof android.graphics.Bitmap);
		assertTrue(backend().getRequests().stream().anyMatch(r -> r.contains("/order/nearbydrivers?latitude=42.6977&longitude=23.3219&areaServiceID=11")));

		click("SERVICE");
		assertNotNull(find(MainActivityTmp.instance, "Standard"));
		click("Comfort");
		passUntil("the Comfort service's drivers", () -> map.getMarkers().size() == 2, 20000);
		touch(180, 100); // on the dimmed map above the services panel, which closes it

		// the user drags the map north-west, towards the market
		for (int i = 0; i < 7; i++) {
			drag(180, 300, 140, 150);
			pass(300);
		}
		passUntil("the new pickup address", () -> find(MainActivityTmp.instance, "Market Street 25") != null, 20000);
		assertTrue(map.getCenter().getLatitude() > 42.700 && map.getCenter().getLongitude() < 23.318);
		List<String> requests = backend().getRequests();
		assertTrue(requests.stream().anyMatch(r -> r.contains("/solr/customer/revgeocoding?latitude=" + map.getCenter().getLatitude() + "&longitude=" + map.getCenter().getLongitude())));
	}
}
