package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestInfo;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stub.backend.LocalBackend;

/**
 * J37, the main half: a voucher link (/v/) handed over by the proxy activity is registered from the home screen; a venue link (/r/)
 * handed over at home is saved and the app restarts, and after the restart the venue is the pickup (the device is beside it).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkVoucherTest {
	@Test
	public void voucherLinkIsRegisteredVenueLinkRestartsWithTheVenueAsPickup() {
		LocalBackend b = AppHost.backend();
		AppHost.deviceAt(42.7157, 23.3199); // at the Central Railway Station, venue STATION
		ActivityController<TaxiCustomerActivityMain> main = AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		main.pause().newIntent(link("http://ridelink.example/v/TAXI10")).resume();
		AppHost.waitForText("You scanned a code. Submit it to use it.");
		AppHost.waitForText("The code was added to your account.");
		assertEquals(3000, b.getBalance("test@example.com"));

		main.pause().newIntent(link("http://ridelink.example/r/127.0.0.1/STATION")).resume();
		LoginSteps.waitForRestart();
		AppHost.restart();
		AppHost.waitForText("DESTINATION"); // picked next, from the venue
		LocalOrderRequestInfo order = TaxiCustomerApplication00.getSingletonsHolder().model.getLocalOrderRequestInfo();
		assertEquals("STATION", order.getLocalVenueInfo().getVenueCode());
		assertFalse(order.isVenueEndPoint());
		assertEquals("", AppPreferences.getSavedDeepLinkForAfterRestart());
	}

	/** What the proxy activity starts for a link (see DeepLinkProxyTest); the system pauses the single-top activity, hands it the intent and resumes it. */
	private static Intent link(String url) {
		return new Intent(RuntimeEnvironment.getApplication(), TaxiCustomerActivityMain.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("_system_requestCode", "20606").putExtra("data_url", url);
	}
}
