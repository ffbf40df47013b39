package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.backend.LocalBackend;

/** J36: an install-referrer code of a friend is bound at profile load, offered on the home screen and registered (both credited). */
@RunWith(RobolectricTestRunner.class)
public class StartupReferralCodeTest {
	@Test
	public void installReferrerCodeIsRegisteredAfterLogin() {
		LocalBackend b = AppHost.backend();
		b.setDistributor("test@example.com", "XOMG");
		b.addAccount("friend@example.com", "secret", "Friend", "Customer");
		String friendCode = b.getReferralCode("friend@example.com");
		// The Play Store's part: the install-referrer broadcast of the link the friend shared.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "tracking_code=share&sender_referral_code=" + friendCode);
		new TaxiCustomerInstallRefererReceiver00().onReceive(RuntimeEnvironment.getApplication(), referrer);
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("test@example.com", "secret");

		AppHost.waitForText("You received a referral code. Submit it to get your bonus.");
		AppHost.waitForText(friendCode);
		AppHost.waitForText("Thank you! You got 5.00 BGN.");
		assertEquals(2500, b.getBalance("test@example.com"));
		assertEquals(500, b.getBalance("friend@example.com"));
	}
}
