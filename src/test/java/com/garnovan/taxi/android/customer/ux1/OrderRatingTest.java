/*
 * Runs an order to an assigned driver and keeps its id. It then advances the backend until
 * CUST_STATE_NA, gives four stars and waits until the backend stores that rating for the order.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.RatingBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: after the trip the customer rates it; the rating reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderRatingTest {
	@Test
	public void ratingAfterTripIsStored() {
		homeWithDestination();
		orderUntilDriverAssigned();
		// The id is read while the order is still current; the rating is looked up later by this
		// id.
		int orderId = backend().getCurrentOrderId(USER);
		click("CLOSE");
		while (!backend().advanceOrder(USER).equals("CUST_STATE_NA")) pump(200);
		waitForText("Tap the stars to rate your trip");
		((RatingBar) visible(R.id.ratingBarTrip)).setRating(4);
		click("OK");
		waitFor("the rating at the stand-in", () -> backend().getOrderRating(USER, orderId) != null, 20000);
		// The stored rating is compared as a double, within 0.01.
		assertEquals(4.0, backend().getOrderRating(USER, orderId), 0.01);
		waitForText("ORDER");
	}
}
