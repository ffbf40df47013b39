package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnovan.core.lib.api.IPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: a personal account opens "Corporate account" in the drawer, logs in with the corporate e-mail (checked as a corporate
 * account by the stand-in's profile); the app keeps the personal account as the alternate one and restarts under the corporate one. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

	@Test
	public void personalAccountSwitchesToTheCorporateOne() {
		backend().addAccount("hana@corp.example", "corp1234", "Hana", "Kato");
		backend().setCorporate("hana@corp.example", "Acme Ltd");
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		LoginSteps.waitForHome();
		LoginSteps.corporateEmailLogin("hana@corp.example", "corp1234");
		LoginSteps.waitForRestart();
		IPreferences prefs = TaxiCustomerApplication00.getSingletonsHolder().preferences;
		assertEquals("hana@corp.example", prefs.getCustomerUsername());
		assertEquals("corp1234", prefs.getCustomerPassword());
		assertTrue(prefs.hasAltAccount());
	}
}
