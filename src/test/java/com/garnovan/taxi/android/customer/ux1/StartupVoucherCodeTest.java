package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.backend.LocalBackend;

/**
 * J36: a fresh install with a welcome voucher and an install-referrer code: at profile load both are bound to the
 * account that logs in, the voucher is registered at the stand-in and the home screen opens the "you got money" screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupVoucherCodeTest {
	@Test
	public void welcomeVoucherIsRegisteredAtProfileLoadAndShown() {
		LocalBackend b = AppHost.backend();
		b.addAccount("friend@example.com", "secret", "Friend", "Customer");
		String friendCode = b.getReferralCode("friend@example.com");
		// The Play Store's part: the install-referrer broadcast of the link a friend shared.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "tracking_code=share&sender_referral_code=" + friendCode);
		new TaxiCustomerInstallRefererReceiver00().onReceive(RuntimeEnvironment.getApplication(), referrer);
		// What the welcome screen stores for a voucher code entered there (that screen is not among the sources).
		AppPreferences.setTempStartupVoucherCodeFromWelcomeScreen("WELCOME5");
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("test@example.com", "secret");

		AppHost.waitForText("BONUS RECEIVED");
		AppHost.waitForText("WELCOME5");
		AppHost.waitForText("5.00 BGN");
		assertEquals(2500, b.getBalance("test@example.com"));
		assertEquals(friendCode, AppPreferences.getStartupReferralCodeForAccount("test@example.com"));
		AppHost.click("OK");
		AppHost.waitForText("Where to? (optional)");
	}
}
