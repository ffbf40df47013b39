/*
 * Sends a one-point order with no destination chosen: ORDER, CONFIRM, the new-user warning, then
 * CONFIRM. It then checks that the backend has the order over an S2DM connection, with the
 * resolved start address and no end point. After one advance, the app must show the taxi search
 * with CANCEL.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: confirm (pre-order check, new-user warning) and send a one-point order: it reaches the stand-in over S2DM and the app searches for a taxi. */
@RunWith(RobolectricTestRunner.class)
public class OrderSendTest {
	@Test
	public void confirmedOrderIsSentAndSearchesForATaxi() {
		backend();
		// The app's service is bound before launch, as homeWithDestination does.
		hostRunsAppService();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		backend().setPaceMillis(0);
		click("ORDER");
		waitForText("CONFIRM ORDER");
		click("CONFIRM");
		waitForText("BEFORE YOU ORDER");
		assertNotNull(visible(), find(MainActivityTmp.instance, "Please be at the pickup point when the taxi arrives."));
		click("CONFIRM");
		waitFor("the order at the stand-in", () -> backend().getCurrentOrderId(USER) != null, 20000);
		assertTrue(backend().isS2dmConnected(USER));
		assertEquals("Main Street 33", backend().getLastOrderRequest(USER).getStartAddressResolved());
		// No destination was picked, so the request carries no end point.
		assertNull(backend().getLastOrderRequest(USER).getEnd());
		// One advance brings the search screen, as in sendFromConfirmScreen.
		backend().advanceOrder(USER);
		waitForText("Looking for a taxi");
		waitForText("CANCEL");
	}
}
