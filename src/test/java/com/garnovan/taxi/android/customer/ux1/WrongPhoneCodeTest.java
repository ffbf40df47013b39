/*
 * At first login a phone code is sent, and the test first enters a code that cannot match. It
 * checks the error, that the user is not at home and that the number is still unverified, then
 * enters the real code and expects the home screen with a verified number.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10 error path: a wrong SMS code is refused by the stand-in (902) and the app says so; the right code then passes. */
@RunWith(RobolectricTestRunner.class)
public class WrongPhoneCodeTest {

	@Test
	public void wrongPhoneCodeIsRefusedThenTheRightOnePasses() {
		LoginSteps.sendPhoneCodeAtFirstLogin("gus@example.com", "Gus", "Holm", "887000111");
		waitForText("CONFIRM");
		// Reads the code the backend generated, so the test knows both a wrong value and the right
		// one.
		String code = backend().getLastPhoneVerificationCode();
		// Typing "111111" when the real code is "000000", and "000000" otherwise, makes sure the
		// entry always differs from the real code.
		type(R.id.editTextConfirmationCode, code.equals("000000") ? "111111" : "000000");
		click("CONFIRM");
		waitForText("PHONE CHECK FAILED");
		waitForText("The code does not match.");
		click("OK");
		assertFalse(LoginSteps.atHome());
		assertFalse(TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().hasVerifiedMobileNumber());
		// Typed into the same field after the error dialog is closed, so the same confirmation
		// screen is retried.
		type(R.id.editTextConfirmationCode, code);
		click("CONFIRM");
		LoginSteps.waitForHome();
		assertTrue(TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().hasVerifiedMobileNumber());
	}
}
