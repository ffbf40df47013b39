package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** J13: permission granted but location turned off: the discovery screen shows its sources-off error and opens the system's
 * location settings; the user turns location on (a fix follows), comes back, and the app goes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationOffUntilTurnedOnInSettingsTest {

	@Test
	public void locationTurnedOffShowsTheSettingsErrorAndTurnedOnLeadsHome() {
		backend();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager location = Shadows.shadowOf(app.getSystemService(LocationManager.class));
		location.setLocationEnabled(false);
		ActivityController<TaxiCustomerActivityMain> main = launchLoggedIn("test@example.com", "secret");
		waitForText("OPEN SETTINGS");
		assertNotNull(find(MainActivityTmp.instance, "Some location sources are turned off."));
		assertNotNull(find(MainActivityTmp.instance, "Some location sources are off. Please turn them on in the settings."));
		assertTrue(backend().getRequests().stream().noneMatch(r -> r.contains("/services/info")));

		// the user opens the system's location settings, turns location on (a fix follows) and comes back
		click("OPEN SETTINGS");
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, Shadows.shadowOf(main.get()).getNextStartedActivity().getAction());
		main.pause();
		deviceAt(42.6977, 23.3219);
		main.resume();

		passUntil("the home screen", () -> find(MainActivityTmp.instance, "Main Street 33") != null, 30000);
		assertNotNull(find(MainActivityTmp.instance, "ORDER"));
		assertTrue(backend().getRequests().stream().anyMatch(r -> r.contains("/api/customer/services/info?longitude=23.3219&latitude=42.6977")));
	}
}
