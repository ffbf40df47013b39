package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stub.backend.LocalBackend;

/** J37, the main half: a voucher link (/v/) handed over by the proxy activity is registered from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkVoucherTest {
	@Test
	public void voucherLinkFromTheProxyIsRegistered() {
		LocalBackend b = AppHost.backend();
		AppHost.deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> main = AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		// What the proxy activity starts for http://ridelink.example/v/TAXI10 (see DeepLinkProxyTest); the system
		// pauses the single-top activity, hands it the intent and resumes it.
		main.pause().newIntent(new Intent(RuntimeEnvironment.getApplication(), TaxiCustomerActivityMain.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("_system_requestCode", "20606").putExtra("data_url", "http://ridelink.example/v/TAXI10")).resume();
		AppHost.waitForText("You scanned a code. Submit it to use it.");
		AppHost.waitForText("The code was added to your account.");
		assertEquals(3000, b.getBalance("test@example.com"));
	}
}
