package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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

		AppHost.menu("Scan a code");
		ShadowActivity.IntentForResult scan = Shadows.shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(UIConfigData.uxconfig_class_TaxiCustomerActivityExternalProxy.getName(), scan.intent.getComponent().getClassName());
		assertEquals("20404", scan.intent.getStringExtra("_system_requestCode"));
		// The scanner app (through the proxy activity) returns the code it read.
		main.pause();
		Shadows.shadowOf(main.get()).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data_url", "http://ridelink.example/r/127.0.0.1/AIRPORT1"));
		main.resume();
		AppHost.waitForText("CONFIRM ORDER");
		AppHost.waitForText("Airport Terminal 1");
	}
}
