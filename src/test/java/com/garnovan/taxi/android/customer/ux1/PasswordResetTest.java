/*
 * Drives password reset for an account known to the local backend. After entering the e-mail and
 * requesting a reset, exactly one mail must exist, ending with the password the backend now
 * stores. Typing that password on the password screen must then reach home.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: "Forgot password?" on the password screen, the reset request, its done screen; the mailed password then logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

	@Test
	public void resetPasswordMailsANewOneThatLogsIn() {
		backend().addAccount("carl@example.com", "forgotten", "Carl", "Kern");
		LoginSteps.enterEmail("carl@example.com");
		click("Forgot password?");
		waitForText("FORGOT PASSWORD");
		click("RESET PASSWORD");
		waitForText("CHECK YOUR E-MAIL");
		List<String> mails = backend().getMails("carl@example.com");
		assertEquals(1, mails.size());
		String newPassword = backend().getPassword("carl@example.com");
		assertEquals(true, mails.get(0).endsWith(newPassword));
		click("OK");
		waitForText("Forgot password?");
		type(R.id.editTextPassword, newPassword);
		click("LOG IN");
		LoginSteps.waitForHome();
	}
}
