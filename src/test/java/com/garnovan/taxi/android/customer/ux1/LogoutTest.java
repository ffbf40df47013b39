package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * J33: log out from My profile: confirmed, the saved password is dropped and the app restarts (the proxy activity
 * relaunches it, this process ends), so the next start has no credentials and shows the login chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	private static final String USER = "test@example.com";

	@Test
	public void logoutDropsTheCredentialsAndRestarts() {
		backend();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("ORDER");

		menu("Settings", "My profile");
		waitForText(USER);
		tapId(R.id.panelButtonBottomAction);
		waitFor("the question", () -> allTexts().contains("Do you want to log out?"), 20000);
		try {
			tap("CONFIRM");
			pump(500);
			fail("the process should end");
		} catch (ProcessExit exit) {
			assertEquals(0, exit.status);
		}
		Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TaxiCustomerActivityExternalProxy.class.getName(), restart.getComponent().getClassName());
		assertEquals("20999", restart.getStringExtra("_system_requestCode"));
		assertEquals(USER, TaxiCustomerApplication00.getSingletonsHolder().uxpreferences.getCustomerUsername());
		String password = TaxiCustomerApplication00.getSingletonsHolder().uxpreferences.getCustomerPassword();
		assertTrue(password == null || password.isEmpty());
	}
}
