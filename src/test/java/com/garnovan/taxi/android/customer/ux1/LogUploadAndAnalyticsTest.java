/*
 * Checks that a logged-in start which reaches the home screen leads to a log upload at the backend
 * and to analytics hits for the start-up steps. The test polls the backend's uploaded logs while
 * moving device time forward. It then checks the first upload's product code, build, error info
 * and warning info. Last, it scans Robolectric's captured log under tag "GAv4" for each start-up
 * event.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.*;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogUploadAndAnalyticsTest {

	@Test
	public void warningsReachTheLogServerOnceTheHomeScreenAllowsItAndStartupIsTracked() {
		backend();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		waitForText("ORDER");
		// the uploader is woken a few seconds (device time) after a warning is written
		long end = System.currentTimeMillis() + 20000;
		// Each pass moves the main looper's clock 100 ms forward so the uploader's delayed wake-up
		// comes due. The 20 s wall-clock deadline fails the test with its message if no upload
		// ever arrives.
		while (backend().getUploadedLogs().isEmpty()) {
			assertTrue("timed out waiting for a log upload", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			pump(50);
		}

		// Only the first upload is checked; its fields arrive as a string map.
		Map<String, String> upload = backend().getUploadedLogs().get(0);
		assertEquals("9001", upload.get("productCode"));
		assertEquals("124", upload.get("build"));
		assertTrue(upload.get("einfo"), upload.get("einfo").contains("login: test@example.com, loginType: email"));
		assertTrue(upload.get("winfo").contains("[auth] profile loaded [test@example.com]"));
		// the analytics tracker's hits of the start-up steps
		for (String step : new String[] { "startup_10_created", "startup_22_login_done", "startup_32_load_profile_done" }) {
			// The trailing comma makes each match exact, so "startup_10_created" would not match a
			// longer event name that starts with it.
			assertTrue(step, ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&ea=" + step + ",")));
		}
	}
}
