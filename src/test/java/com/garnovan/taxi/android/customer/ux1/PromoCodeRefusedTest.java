package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.backend.LocalBackend;

/** J34 error path: an unknown code is refused by the stand-in and the app shows the reason; nothing is credited. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeRefusedTest {
	@Test
	public void unknownCodeIsRefusedWithItsReason() {
		LocalBackend b = AppHost.backend();
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		AppHost.menu("Enter a promo code");
		AppHost.waitForText("Enter a promo code, gift card or referral code:");
		AppHost.type(R.id.editTextPromoCode, "NOSUCHGIFT");
		AppHost.click("SUBMIT");
		AppHost.waitForText("CODE NOT ACCEPTED");
		AppHost.waitForText("This code does not exist.");
		assertEquals(2000, b.getBalance("test@example.com"));
	}
}
