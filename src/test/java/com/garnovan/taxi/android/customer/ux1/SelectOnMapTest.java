/*
 * From home the test opens the order and taps the pickup to reach the pickup map. It drags the map
 * until the address under the pin becomes "Market Street 25", then confirms through the order and
 * pre-order screens. The order stored at the backend must have that address as its pickup, index
 * 0.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** J15: on the confirm screen the user moves the pickup on the map; the order sent carries the new pickup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SelectOnMapTest {

	@Test
	public void pickupChosenOnTheMapLandsInTheOrder() {
		backend();
		OrderSteps.hostRunsAppService();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // the phone has been on for a while
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		waitForText("Main Street 33");
		click("ORDER");
		click("Main Street 33");
		waitForText("PICKUP ADDRESS");

		// Repeated drags, each followed by a pause, move the map. The address it settles on is
		// then polled for up to 20 seconds rather than assumed.
		for (int i = 0; i < 7; i++) {
			drag(180, 300, 140, 150);
			pass(300);
		}
		passUntil("the address under the pin", () -> find(MainActivityTmp.instance, "Market Street 25") != null, 20000);
		click("CONFIRM");
		waitForText("CONFIRM ORDER");
		assertNotNull(find(MainActivityTmp.instance, "Market Street 25"));

		click("CONFIRM");
		waitForText("BEFORE YOU ORDER");
		click("CONFIRM");
		// The order reaches the backend after the last confirm, so its addresses are polled before
		// index 0 is read.
		passUntil("the order at the stand-in", () -> backend().getCurrentOrderAddresses("test@example.com") != null, 20000);
		assertEquals("Market Street 25", backend().getCurrentOrderAddresses("test@example.com")[0]);
	}
}
