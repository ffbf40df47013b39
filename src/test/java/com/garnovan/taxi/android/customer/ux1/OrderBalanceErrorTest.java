package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19 error path: with a balance below the required one the pre-order check shows the balance-error screen and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class OrderBalanceErrorTest {
	@Test
	public void shortBalanceShowsBalanceErrorScreen() {
		backend().setBalance(USER, -550);
		homeWithDestination();
		click("ORDER");
		waitForText("CONFIRM ORDER");
		click("CONFIRM");
		waitForText("LOW BALANCE");
		assertNotNull(visible(), find(MainActivityTmp.instance, "ADD CARD"));
		assertNotNull(visible(), find(MainActivityTmp.instance, "-5.50 BGN"));
		assertNull(backend().getCurrentOrderId(USER));
	}
}
