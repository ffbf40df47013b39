/*
 * Starts logged in with no location permission and no device position, waits for the discovery
 * screen's permission request, and checks that no services request has gone out yet. It then plays
 * the system dialog: pauses the activity, places the device, delivers a granted result for the
 * recorded request and resumes, after which the home screen and a services request for the
 * device's coordinates must appear.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** J13: no location permission at start; the discovery screen asks, the host grants and feeds a fix, then coverage and home. */
@RunWith(RobolectricTestRunner.class)
public class LocationDiscoveryTest {

	@Test
	public void grantedPermissionAndFixLeadFromDiscoveryScreenToHomeWithCoverage() {
		backend();
		ActivityController<TaxiCustomerActivityMain> app = launchLoggedIn("test@example.com", "secret");
		passUntil("the permission request", () -> find(MainActivityTmp.instance, "ALLOW") != null
				&& Shadows.shadowOf(MainActivityTmp.instance).getLastRequestedPermission() != null, 30000);
		assertNotNull(find(MainActivityTmp.instance, "The app needs your location to find taxis near you."));
		PermissionsRequest asked = Shadows.shadowOf(MainActivityTmp.instance).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
		assertTrue(backend().getRequests().stream().noneMatch(r -> r.contains("/services/info")));

		// the system's permission dialog covers the activity; the user allows; GPS delivers a fix
		app.pause();
		deviceAt(42.6977, 23.3219);
		// The grant value 0 equals PackageManager.PERMISSION_GRANTED; the request code and
		// permissions come from the recorded request so the activity receives the result of its
		// own request.
		MainActivityTmp.instance.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { 0 });
		app.resume();

		passUntil("the home screen", () -> find(MainActivityTmp.instance, "Main Street 33") != null, 30000);
		assertNotNull(find(MainActivityTmp.instance, "ORDER"));
		assertTrue(backend().getRequests().stream().anyMatch(r -> r.contains("/api/customer/services/info?longitude=23.3219&latitude=42.6977")));
	}
}
