/*
 * Adds the distributor code "XOMG" to the local backend, enters an e-mail the backend does not
 * know, and fills and submits the new-account form. The backend must then hold the account with
 * the typed password. After the e-mail confirmation step the app reaches home with that e-mail
 * saved as the customer username.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: an unknown e-mail leads to the registration form (the app's distributor code checked), registration, then the automatic log-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void newEmailRegistersAndLogsIn() {
		backend().addDistributorCode("XOMG");
		LoginSteps.enterEmail("anna@example.com");
		waitForText("NEW ACCOUNT");
		type(R.id.editTextFirstName, "Anna");
		type(R.id.editTextLastName, "Berg");
		type(R.id.editTextPassword, "pass1234");
		type(R.id.editTextConfirmedPassword, "pass1234");
		click("REGISTER");
		waitForText("CONFIRM YOUR E-MAIL");
		assertTrue(backend().hasAccount("anna@example.com"));
		assertEquals("pass1234", backend().getPassword("anna@example.com"));
		click("I CONFIRMED MY E-MAIL");
		LoginSteps.waitForHome();
		assertEquals("anna@example.com", TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
	}
}
