/*
 * Seeds five customer-cancelled past orders, then orders. The pre-order check warns that ordering
 * will be blocked, and the order is still sent. After it is advanced once, it is cancelled. The
 * cancellation screen and then the home screen report the block, and the ORDER button is gone.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21 cancel protection: after 5 cancellations in a row the pre-order check warns; one more cancel blocks new orders for a while. */
@RunWith(RobolectricTestRunner.class)
public class OrderCancelProtectionTest {
	@Test
	public void tooManyCancellationsWarnThenBlock() {
		for (int i = 0; i < 5; i++) backend().addPastOrder(USER, "CANCELED_BY_CUSTOMER");
		homeWithDestination();
		backend().setPaceMillis(0);
		click("ORDER");
		waitForText("CONFIRM ORDER");
		click("CONFIRM");
		waitForText("BEFORE YOU ORDER");
		waitForText("Ordering is blocked for a while.");
		click("CONFIRM");
		waitFor("the order at the stand-in", () -> backend().getCurrentOrderId(USER) != null, 20000);
		// One advance, as sendFromConfirmScreen does, moves the sent order on before CANCEL is
		// tapped.
		backend().advanceOrder(USER);
		click("CANCEL");
		click("CONFIRM");
		waitForText("ORDER CANCELLED");
		waitForText("Ordering is blocked.");
		click("CLOSE");
		waitForText("NO TAXI");
		assertNull(visible(), find(MainActivityTmp.instance, "ORDER"));
		// Only the prefix "Ordering is blocked for 0:1" is checked, so the exact remaining time
		// shown does not have to match.
		assertTrue(visible(), visible().contains("Ordering is blocked for 0:1"));
	}
}
