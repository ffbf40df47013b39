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
 * the app checks the token, registers the new account through registration/oath, logs in and reaches the home screen.
 * Here the token is of another account than the picked one: the user confirms it (DIFFERENT GOOGLE ACCOUNT), signs in again
 * and goes on under the confirmed e-mail. */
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
		String token = backend().issueGoogleIdToken("dora@example.com", "Dora Lind");
		Intent request = LoginSteps.signInResult(main, 20111, new Intent().putExtra("googleEmail", "dora.lind@example.com").putExtra("googleIdToken", token));
		// the sign-in the proxy activity starts is the library's activity, declared in the manifest
		Intent signIn = request.getParcelableExtra("googleChildIntent");
		assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", resolved(signIn));
		waitForText("DIFFERENT GOOGLE ACCOUNT");
		click("CONFIRM");
		LoginSteps.signInResult(main, 20111, new Intent().putExtra("googleEmail", "dora.lind@example.com").putExtra("googleIdToken", token));
		LoginSteps.waitForHome();
		assertTrue(backend().hasAccount("dora@example.com"));
		assertEquals("dora@example.com", TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
	}
}
