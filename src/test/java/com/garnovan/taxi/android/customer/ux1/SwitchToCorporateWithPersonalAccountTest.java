/*
 * Logs in with a personal account, then tries the corporate login with another account's e-mail
 * that was never marked corporate. The test checks that the error dialog appears and that the
 * saved username, password and alternate account are all unchanged.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.garnovan.core.lib.api.IPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12 error path: "Corporate account" with the e-mail of a personal account: the app shows its 7032 error and switches nothing. */
@RunWith(RobolectricTestRunner.class)
public class SwitchToCorporateWithPersonalAccountTest {

	@Test
	public void personalCredentialsOnTheCorporateLoginShowNotCorporateAndSwitchNothing() {
		// Not passed to setCorporate, so the profile check treats this account as personal.
		backend().addAccount("ivo@home.example", "home1234", "Ivo", "Petrov");
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		LoginSteps.waitForHome();
		LoginSteps.corporateEmailLogin("ivo@home.example", "home1234");
		waitFor("the not-corporate error", () -> allTexts().contains("NOT A CORPORATE ACCOUNT"), 20000);
		// Only the start of the message is matched, because the text after "code 7032" is not
		// fixed here. The test fails if no visible text starts that way.
		assertNotNull(allTexts().stream().filter(t -> t.startsWith("This is not a corporate account (code 7032")).findFirst().orElse(null));
		IPreferences prefs = TaxiCustomerApplication00.getSingletonsHolder().preferences;
		assertEquals("test@example.com", prefs.getCustomerUsername());
		assertEquals("secret", prefs.getCustomerPassword());
		// No alternate account was saved, so the failed switch left the personal account as the
		// only one.
		assertFalse(prefs.hasAltAccount());
	}
}
