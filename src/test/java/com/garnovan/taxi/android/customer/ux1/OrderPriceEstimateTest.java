package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: the price, distance and duration for the chosen points and service come from the stand-in; the tariff screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class OrderPriceEstimateTest {
	@Test
	public void destinationChosenShowsEstimateAndTariffScreen() {
		homeWithDestination();
		// Main Street 33 -> Theatre Square 2: 0.8 km, 2 min; Standard 1.50 + 0.90/km + 0.20/min, at least 4.00
		waitForText("~4.00");
		assertNotNull(visible(), find(MainActivityTmp.instance, "~0.8"));
		assertNotNull(visible(), find(MainActivityTmp.instance, "~2"));
		click("About");
		waitForText("PRICES");
		for (String t : new String[] {"Standard", "~0.90", "~0.20", "~1.50", "Estimated price", "~3.40 - 4.60", "Start 1.50, 0.90/km, 0.20/min"}) {
			assertNotNull(t + " in " + visible(), find(MainActivityTmp.instance, t));
		}
		pressBack();
		waitForText("ORDER");
	}
}
