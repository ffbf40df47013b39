package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J8: "Google" on the login chooser; the device's sign-in (the proxy activity's result) hands back the e-mail and an ID token;
 * the app checks the token, registers the new account through registration/oath, logs in and reaches the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleSignOut.class)
public class GoogleLoginTest {

	@Test
	public void googleSignInRegistersAndLogsIn() {
		backend().addDistributorCode("XOMG");
		deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> main = launch();
		click("CONTINUE");
		click("Google");
		waitForText("LOG IN WITH GOOGLE");
		click("CONTINUE");
		Intent result = new Intent().putExtra("googleEmail", "dora@example.com")
				.putExtra("googleIdToken", backend().issueGoogleIdToken("dora@example.com", "Dora Lind"));
		LoginSteps.signInResult(main, 20111, result);
		LoginSteps.waitForHome();
		assertTrue(backend().hasAccount("dora@example.com"));
		assertEquals("dora@example.com", TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
	}
}
