/*
 * Logs in with camera permission granted and scans a link on a foreign host. The app must ask
 * first, and after OK start a chooser whose wrapped VIEW intent carries that exact URL.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** J37 error path: a scanned link that is not the app's own shows the unknown-link dialog; confirming opens it in a browser. */
@RunWith(RobolectricTestRunner.class)
public class QrScanUnknownLinkTest {
	@Test
	public void unknownLinkAsksBeforeOpeningTheBrowser() {
		AppHost.backend();
		// Granted up front so scanning does not stop at a permission request.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		AppHost.deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> main = AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		AppHost.scanCode(main, "http://example.org/menu");
		AppHost.waitForText("OPEN LINK");
		AppHost.click("OK");
		// The browser is started through a chooser for result, so the VIEW intent is taken out of
		// EXTRA_INTENT.
		Intent chooser = Shadows.shadowOf(main.get()).getNextStartedActivityForResult().intent;
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/menu", view.getDataString());
	}
}
