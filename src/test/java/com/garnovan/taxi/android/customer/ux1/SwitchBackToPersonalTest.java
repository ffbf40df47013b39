package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.core.lib.utils.DevConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12 back: a device that switched to the corporate account before (personal one kept as the alternate) starts under the corporate
 * account (its corporate profile and limits from the stand-in); "Personal account" in the drawer switches back and restarts. */
@RunWith(RobolectricTestRunner.class)
public class SwitchBackToPersonalTest {

	@Test
	public void corporateAccountSwitchesBackToTheSavedPersonalOne() {
		backend().addAccount("ivo@corp.example", "corp1234", "Ivo", "Berg");
		backend().setCorporate("ivo@corp.example", "Acme Ltd");
		deviceAt(42.6977, 23.3219);
		TaxiCustomerApplication00.getSingletonsHolder().preferences.saveAltUsernameAndPassword("test@example.com", "secret", "email");
		launchLoggedIn("ivo@corp.example", "corp1234");
		LoginSteps.waitForHome();
		waitForText("Welcome to Taxi! You are logged in with the corporate account ivo@corp.example.");
		click("OK");
		assertTrue(DevConstants.isCorporateAccount);
		assertEquals(10000, TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().getCorpLimits().getDailyLimit());
		toolbarButton();
		waitForText("Daily limit: 100.00 BGN");
		click("Personal account");
		LoginSteps.waitForRestart();
		IPreferences prefs = TaxiCustomerApplication00.getSingletonsHolder().preferences;
		assertEquals("test@example.com", prefs.getCustomerUsername());
		assertEquals("secret", prefs.getCustomerPassword());
	}
}
