package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.garnovan.taxi.android.customer.ux1.model.Model;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: after the saved log-in the profile load clears the stand-in's broken order data (591), takes profile, balance and the
 * server UI config from customer/profile/init and ends on the home screen showing the configured service. */
@RunWith(RobolectricTestRunner.class)
public class ProfileLoadTest {

	@Test
	public void profileLoadEndsOnTheHomeScreen() {
		backend().setBalance("test@example.com", 2550);
		backend().failOrderRequestsWith591();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		LoginSteps.waitForHome();
		waitForText("Metered");
		assertFalse(backend().isFailingOrderRequestsWith591());
		Model model = TaxiCustomerApplication00.getSingletonsHolder().model;
		assertEquals("Test", model.getLoggedUserInfo().getFirstName());
		assertEquals(2550, model.getLoggedUserInfo().getBalanceInfo().getBalanceDisposableAmountInCents());
		assertNotNull(model.getLocalServerConfig());
	}
}
