package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: e-mail probe, password screen, form login and profile, then the home screen with the account's place. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

	@Test
	public void emailAndPasswordLeadToTheHomeScreen() {
		LoginSteps.enterEmail("test@example.com");
		waitForText("PASSWORD");
		assertTrue(texts(MainActivityTmp.instance).contains("test@example.com"));
		type(R.id.editTextPassword, "secret");
		click("LOG IN");
		LoginSteps.waitForHome();
		waitForText("Main Street 33");
		assertEquals("test@example.com", TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
	}
}
