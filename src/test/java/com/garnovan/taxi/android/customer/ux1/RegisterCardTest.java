package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * J26: vendors, the registration page from the stand-in opened in the browser, and the return through
 * epayts://authok: the proxy activity (RegisterCardReturnProxyTest) hands it to the main activity as below.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterCardTest {
	private static final String USER = "test@example.com";

	@Test
	public void cardRegisteredAtTheVendorPageShowsInTheReloadedList() throws Exception {
		backend();
		deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> app = launchLoggedIn(USER, "secret");
		waitForText("ORDER");
		menu("Payments", "Payment cards");
		tap("ADD CARD");
		tap("Bank card");
		tap("CONTINUE");

		// the browser: the chooser started for result 20303 opens the vendor page, which redirects to epayts://authok
		waitFor("the browser started", () -> Shadows.shadowOf(MainActivityTmp.instance).peekNextStartedActivityForResult() != null, 20000);
		IntentForResult chooser = Shadows.shadowOf(MainActivityTmp.instance).getNextStartedActivityForResult();
		assertEquals(20303, chooser.requestCode);
		String page = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
		assertTrue(page, page.startsWith(backend().getHttpsBaseUrl() + "/EasyTaxi/pinreg/"));
		app.pause().stop();
		HttpURLConnection con = (HttpURLConnection) new URL(page).openConnection();
		con.setInstanceFollowRedirects(false);
		assertEquals(302, con.getResponseCode());
		assertEquals("epayts://authok", con.getHeaderField("Location"));

		// the proxy activity brings the main one back to the front (clearing the browser above it) with the link
		Intent fromProxy = new Intent(RuntimeEnvironment.getApplication(), TaxiCustomerActivityMain.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("_system_requestCode", "20606").putExtra("data_url", con.getHeaderField("Location"));
		Shadows.shadowOf(MainActivityTmp.instance).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		app.newIntent(fromProxy).restart().resume();

		waitForText("VISA **** 4242");
		waitForText("PAYMENT CARDS");
		assertEquals(List.of("*VISA **** 4242"), backend().getPaymentCards(USER));
	}
}
