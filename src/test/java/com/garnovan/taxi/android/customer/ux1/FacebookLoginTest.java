package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J9: "Facebook" on the login chooser; the Facebook login (the proxy activity's result) hands back the e-mail and an access token;
 * the app gets the account's password through get_pass / registration/oath, logs in and reaches the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

	@Test
	public void facebookLoginRegistersAndLogsIn() {
		backend().addDistributorCode("XOMG");
		deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> main = launch();
		click("CONTINUE");
		click("Facebook");
		waitForText("LOG IN WITH FACEBOOK");
		click("CONTINUE");
		Intent result = new Intent().putExtra("facebookEmail", "erik@example.com")
				.putExtra("facebookAccessToken", backend().issueFacebookToken("erik@example.com", "Erik Sund"));
		LoginSteps.signInResult(main, 20002, result);
		// in the proxy activity the SDK logs in only when its FacebookActivity resolves (the manifest declares it)
		assertEquals(com.facebook.FacebookActivity.class.getName(), resolved(new Intent(RuntimeEnvironment.getApplication(), com.facebook.FacebookActivity.class)));
		LoginSteps.waitForHome();
		assertTrue(backend().hasAccount("erik@example.com"));
		assertEquals("erik@example.com", TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername());
	}
}
