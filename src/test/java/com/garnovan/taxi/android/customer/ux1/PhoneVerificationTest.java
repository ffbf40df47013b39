package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10 at start-up: the server config requires a phone for new accounts; after log-in the app asks for it, the stand-in sends
 * the code, the user types it and the start-up goes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {

	@Test
	public void newAccountVerifiesItsPhoneAtStartup() {
		LoginSteps.sendPhoneCodeAtFirstLogin("fay@example.com", "Fay", "Moor", "887654321");
		waitForText("We sent an SMS with a code to (+359)887654321");
		type(R.id.editTextConfirmationCode, backend().getLastPhoneVerificationCode());
		click("CONFIRM");
		LoginSteps.waitForHome();
		assertTrue(TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().hasVerifiedMobileNumber());
	}
}
