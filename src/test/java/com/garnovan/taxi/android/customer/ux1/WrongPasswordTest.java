package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5 error path: the stand-in rejects the form login; the app shows its bad e-mail/password error and stays on the password screen. */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {

	@Test
	public void wrongPasswordShowsTheLoginFailedError() {
		LoginSteps.enterEmail("test@example.com");
		waitForText("PASSWORD");
		type(R.id.editTextPassword, "wrong");
		click("LOG IN");
		waitForText("LOGIN FAILED");
		waitForText("The e-mail or password is wrong.");
		click("OK");
		pump(500);
		assertNull(find(MainActivityTmp.instance, "LOGIN FAILED"));
		waitForText("Forgot password?");
		assertFalse(LoginSteps.atHome());
		assertTrue(android.text.TextUtils.isEmpty(TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername()));
	}
}
