package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J33: password change in My profile; after the sessions expire the app logs in again with the new password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private static final String USER = "test@example.com";

	@Test
	public void newPasswordIsSetAndLogsIn() {
		backend();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("ORDER");

		menu("Settings", "My profile");
		tap("PASSWORD");
		type(R.id.editTextOldPassword, "secret");
		type(R.id.editTextPassword, "n3w-secret");
		type(R.id.editTextConfirmedPassword, "n3w-secret");
		tapId(R.id.panelButtonBottomAction);
		waitFor("the change confirmed", () -> "Your password was changed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000);
		assertEquals("n3w-secret", backend().getPassword(USER));
		waitForText("ORDER");

		// the server ends all sessions: the app's next request logs in again, with the new password
		backend().expireSessions();
		backend().setBalance(USER, 4200);
		menu();
		waitForText("Balance: 42.00 BGN");
	}
}
