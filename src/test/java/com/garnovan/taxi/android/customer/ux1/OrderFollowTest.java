package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the order's states as the stand-in's driver sends them over S2DM, the driver details, the route from the route service, cash payment. */
@RunWith(RobolectricTestRunner.class)
public class OrderFollowTest {
	@Test
	public void statesFromDriverAssignedToPaid() {
		homeWithDestination();
		orderUntilDriverAssigned();
		// the driver's details as the stand-in's order tells them
		for (String t : new String[] {"YOUR TAXI", "Ivan Petrov", "Skoda Octavia", "CA 1011 AB", "4.80 / 212", "Arrives in"}) {
			assertNotNull(t + " in " + visible(), find(MainActivityTmp.instance, t));
		}
		click("CLOSE");
		waitForText("Taxi arrives in");
		assertNotNull(visible(), find(MainActivityTmp.instance, "0.8km"));
		while (backend().advanceOrder(USER).equals("ORD_DRIVING_TO_CLIENT")) pump(300);
		waitForText("YOUR TAXI IS HERE");
		click("OK");
		waitForText("The taxi waits for you");
		assertEquals("ORD_TRAVELING", backend().advanceOrder(USER));
		waitForText("On the way");
		while (backend().advanceOrder(USER).equals("ORD_TRAVELING")) pump(300);
		waitForText("Trip ended");
		backend().advanceOrder(USER);
		waitForText("Paid in cash");
		assertNotNull(visible(), find(MainActivityTmp.instance, "4.00 BGN"));
	}
}
