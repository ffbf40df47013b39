/*
 * Robolectric test that opens About from the drawer in a logged-in session against the local
 * backend. It checks the intents each link starts, then downloads the terms page the tab loads.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import stub.backend.LocalBackend;

/** J39: drawer "Settings / About": call centre, Facebook and store links, and the terms tab with the stand-in's page. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndTermsTest {
	@Test
	public void aboutLinksCallCentreAndTerms() throws Exception {
		LocalBackend b = AppHost.backend();
		ShadowApplication host = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// With CALL_PHONE granted, the call link can start ACTION_CALL directly, as the assertion
		// below expects.
		host.grantPermissions(android.Manifest.permission.CALL_PHONE);
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("test@example.com", "secret");
		// This home-screen text appearing shows that login finished before the menu is opened.
		AppHost.waitForText("Where to? (optional)");

		AppHost.menu("Settings", "About");
		AppHost.click("Call us");
		// getNextStartedActivity pops started intents in order, so each check must follow its own
		// click.
		Intent call = host.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+10000000000", call.getDataString());
		AppHost.click("Facebook");
		assertEquals("https://www.facebook.com/", host.getNextStartedActivity().getDataString());
		AppHost.click("Rate the app");
		assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), host.getNextStartedActivity().getDataString());

		AppHost.click("TERMS");
		AppHost.waitFor("terms page", () -> AppHost.viewOf(MainActivityTmp.instance.getWindow().getDecorView(), WebView.class) != null, 20000);
		String url = Shadows.shadowOf(AppHost.viewOf(MainActivityTmp.instance.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// startsWith allows a query after the page path.
		assertTrue(url, url.startsWith(b.getHttpsBaseUrl() + "/EasyTaxiResources/terms/terms.html"));
		// The HTTPS fetch works because AppHost.backend() trusted the local certificate.
		// try-with-resources closes the stream.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("Terms and conditions"));
		}
	}
}
