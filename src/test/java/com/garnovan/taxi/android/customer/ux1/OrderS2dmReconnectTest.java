package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A lost S2DM connection: the app reconnects, gets the order's current state and goes on with it. */
@RunWith(RobolectricTestRunner.class)
public class OrderS2dmReconnectTest {
	@Test
	public void lostConnectionReconnectsAndResumesOrder() {
		homeWithDestination();
		orderUntilDriverAssigned();
		click("CLOSE");
		backend().dropS2dmConnections(USER);
		assertFalse(backend().isS2dmConnected(USER));
		// the driver arrives while the device is offline
		while (backend().advanceOrder(USER).equals("ORD_DRIVING_TO_CLIENT")) { }
		waitFor("the reconnect", () -> backend().isS2dmConnected(USER), 20000);
		waitForText("YOUR TAXI IS HERE");
		click("OK");
		backend().advanceOrder(USER);
		waitForText("On the way");
	}
}
