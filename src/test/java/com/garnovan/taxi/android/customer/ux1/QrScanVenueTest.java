package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** J37: drawer "Scan a code" starts the scanner through the proxy activity; a scanned venue code (/r/) is looked up at the stand-in and ordered to. */
@RunWith(RobolectricTestRunner.class)
public class QrScanVenueTest {
	@Test
	public void scannedVenueCodeBecomesTheDestination() {
		AppHost.backend();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		AppHost.deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> main = AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		Intent scan = AppHost.scanCode(main, "http://ridelink.example/r/127.0.0.1/AIRPORT1");
		assertEquals(UIConfigData.uxconfig_class_TaxiCustomerActivityExternalProxy.getName(), scan.getComponent().getClassName());
		assertEquals("20404", scan.getStringExtra("_system_requestCode"));
		AppHost.waitForText("CONFIRM ORDER");
		AppHost.waitForText("Airport Terminal 1");
	}
}
