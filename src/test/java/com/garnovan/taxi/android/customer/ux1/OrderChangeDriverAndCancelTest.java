/*
 * Drives an order to an assigned driver and asks for a driver change. It checks that the backend
 * is back in ORD_DISPATCHING, then advances the order to a second driver. Finally it cancels and
 * checks that the backend has no current order left.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: change the assigned driver (dispatching starts again, another driver comes), then cancel the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderChangeDriverAndCancelTest {
	@Test
	public void changeDriverThenCancel() {
		homeWithDestination();
		orderUntilDriverAssigned();
		waitForText("Ivan Petrov");
		click("CHANGE DRIVER");
		waitForText("Do you want to change the driver?");
		click("CONFIRM");
		waitForText("Looking for a taxi");
		// The state is read only after the searching text shows, so the change request has reached
		// the backend before the next advance.
		assertEquals("ORD_DISPATCHING", backend().getOrderState(USER));
		backend().advanceOrder(USER);
		waitForText("Georgi Ivanov");
		// Closes the second driver's details before cancelling, as the other order tests do after
		// orderUntilDriverAssigned.
		click("CLOSE");
		click("CANCEL");
		waitForText("Do you want to cancel your order?");
		click("CONFIRM");
		waitForText("ORDER CANCELLED");
		assertNull(backend().getCurrentOrderId(USER));
		click("CLOSE");
		waitForText("ORDER");
	}
}
