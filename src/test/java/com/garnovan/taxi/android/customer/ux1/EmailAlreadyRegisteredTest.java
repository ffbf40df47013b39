package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6 error path: the e-mail gets registered while the form is open; the stand-in answers ALREADY_REGISTERED and the app says so. */
@RunWith(RobolectricTestRunner.class)
public class EmailAlreadyRegisteredTest {

	@Test
	public void registeringATakenEmailShowsAlreadyRegistered() {
		backend().addDistributorCode("XOMG");
		LoginSteps.enterEmail("bob@example.com");
		waitForText("NEW ACCOUNT");
		backend().addAccount("bob@example.com", "other", "Bob", "Other");
		type(R.id.editTextFirstName, "Bob");
		type(R.id.editTextLastName, "Berg");
		type(R.id.editTextPassword, "pass1234");
		type(R.id.editTextConfirmedPassword, "pass1234");
		click("REGISTER");
		waitForText("Registration failed");
		waitForText("This account is already registered.");
		org.junit.Assert.assertEquals("other", backend().getPassword("bob@example.com"));
		org.junit.Assert.assertNull(find(MainActivityTmp.instance, "CONFIRM YOUR E-MAIL"));
	}
}
