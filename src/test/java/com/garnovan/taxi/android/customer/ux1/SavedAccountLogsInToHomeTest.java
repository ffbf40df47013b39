package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: with a saved account the start-up logs in against the backend and loads the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountLogsInToHomeTest {

	@Test
	public void savedAccountLogsInAndHomeScreenShows() {
		AppHost.backend();
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("ORDER");

		assertEquals(List.of("test@example.com"), AppHost.backend().getLogins());
		AppHost.waitForText("From");
		AppHost.waitForText("Main Street 33");
		AppHost.waitForText("SERVICE");
	}
}
