/*
 * Logs in with the app service running, the clock moved ahead, a 360x740dp screen and the given
 * geocoder shadow. It opens the destination screen and checks that the backend's end-point
 * suggestions are shown and were requested for the device position. It then searches "market",
 * picks a result and orders. The backend's current order must hold the pickup at index 0 and the
 * picked destination at index 1.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.LocationSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garnovan.taxistars.omg.omg.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** J16: the destination list offers the stand-in's suggestions; a text search finds an address, which lands in the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = ShadowGeocoderWithoutBackend.class)
public class SelectFromSearchListTest {

	@Test
	public void destinationFoundByTextSearchLandsInTheOrder() {
		backend();
		OrderSteps.hostRunsAppService();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // the phone has been on for a while
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("Main Street 33");
		click("Where to? (optional)");
		waitForText("DESTINATION");
		assertNotNull(find(MainActivityTmp.instance, "Theatre Square 2, National Theatre"));
		// The request carries the coordinates set by deviceAt above, so the suggestions were
		// fetched for the device's own position.
		assertTrue(backend().getRequests().stream().anyMatch(r -> r.contains("/order/endPoints?latitude=42.6977&longitude=23.3219")));

		type(R.id.editTextSearch, "market");
		MainActivityTmp.instance.findViewById(R.id.buttonSearch).performClick();
		waitForText("Search result");
		// The typed text must reach the backend's geocoding search unchanged as the search
		// parameter.
		assertTrue(backend().getRequests().stream().anyMatch(r -> r.contains("/solr/customer/geocoding?search=market")));
		clickListItem("Market Street 25");

		waitForText("ORDER");
		assertNotNull(find(MainActivityTmp.instance, "Market Street 25"));
		orderFromHome();
		// orderFromHome sends the order; index 0 is still the start-up address, since only the
		// destination was changed.
		assertEquals("Main Street 33", backend().getCurrentOrderAddresses(USER)[0]);
		assertEquals("Market Street 25", backend().getCurrentOrderAddresses(USER)[1]);
	}
}
