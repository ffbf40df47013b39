/*
 * Serves a trip, opens the support ticket from the Help menu and waits for a WebView to appear.
 * The test then checks the URL that view last loaded for the order id, both addresses and the
 * e-mail, and fetches that URL directly to see the trip's driver in the returned form.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import stub.backend.LocalBackend;

/** J38: drawer "Help / support ticket" loads the stand-in's support form with the last trip's details. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketTest {
	@Test
	public void supportFormIsLoadedWithTheLastTrip() throws Exception {
		LocalBackend b = AppHost.backend();
		// The id returned here is the one expected in the form URL's ord parameter.
		int orderId = b.serveTrip("test@example.com", "City Hall", "Airport Terminal 1", 30);
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		AppHost.menu("Help", "Contact support");
		AppHost.waitForText("CONTACT SUPPORT");
		AppHost.waitFor("support form", () -> AppHost.viewOf(MainActivityTmp.instance.getWindow().getDecorView(), WebView.class) != null, 20000);
		String url = Shadows.shadowOf(AppHost.viewOf(MainActivityTmp.instance.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// %20%2F%20 is " / " URL-encoded, so ord carries the order id followed by " / ".
		assertTrue(url, url.startsWith(b.getHttpsBaseUrl() + "/EasyTaxiResources/customerwebinfo/customerForms/custRedirect.html?ord=" + orderId + "%20%2F%20"));
		// %2C and %20 encode the comma and spaces of "Main Street 33, City Hall" and the other
		// address.
		assertTrue(url, url.contains("&aAddr=Main%20Street%2033%2C%20City%20Hall&bAddr=Airport%20Road%201%2C%20Airport%20Terminal%201&"));
		assertTrue(url, url.contains("&mail=test%40example.com&"));
		// The web view's part: the stand-in's form carries the trip's details.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			// The try-with-resources closes the stream after the whole page has been read as
			// UTF-8.
			String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			assertTrue(page, page.contains("name=\"drvrWNum\" value=\"Ivan Petrov / 101\""));
		}
	}
}
