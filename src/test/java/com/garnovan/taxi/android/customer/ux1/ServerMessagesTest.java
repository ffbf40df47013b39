/*
 * Registers two pushed texts at the local backend, one keyed for a drawer dialog and one for a
 * promotion web view, then logs in. The drawer entry must open a dialog with the first text. The
 * promotion entry must load a WebView whose URL starts with the backend's address for text 1
 * followed by a query, and fetching that URL must return the second text's body.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import stub.backend.LocalBackend;

/** J39: texts the server pushes in its config: a message in the drawer and a promotion page under "Promotions". */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
	@Test
	public void pushedMessageAndPromotionPage() throws Exception {
		LocalBackend b = AppHost.backend();
		b.addPushedText("dialog_in_menu_pos_1", "Tonight", "Night rides", "From tonight, night rides cost less.");
		b.addPushedText("webview_in_menu_promotion_pos_1", "Spring offer", "Spring offer", "Ride three times, get one free.");
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		AppHost.menu("Tonight");
		AppHost.waitForText("Night rides");
		AppHost.waitForText("From tonight, night rides cost less.");
		AppHost.click("Close");

		AppHost.menu("Promotions", "Spring offer");
		// The WebView appears only after the promotion screen opens, so it is searched for in the
		// decor view until found, for up to 20 seconds.
		AppHost.waitFor("promotion page", () -> AppHost.viewOf(MainActivityTmp.instance.getWindow().getDecorView(), WebView.class) != null, 20000);
		String url = Shadows.shadowOf(AppHost.viewOf(MainActivityTmp.instance.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// A "?" right after the base address means the app appends query parameters; the same full
		// URL is then fetched to check the page body.
		assertTrue(url, url.startsWith(b.getPushedTextUrl(1) + "?"));
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("Ride three times, get one free."));
		}
	}
}
