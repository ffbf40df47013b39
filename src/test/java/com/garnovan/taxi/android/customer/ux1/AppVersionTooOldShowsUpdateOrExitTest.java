package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** J4 error path: without a saved account the start-up checks the app version; a build below the supported one gets Update or Exit only. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTooOldShowsUpdateOrExitTest {

	@Test
	public void unsupportedBuildShowsUpdateRequiredWithUpdateAndExit() {
		AppHost.backend().setAppBuilds(125, 125);
		AppPreferences.setSkipWelcomeScreens();
		AppHost.launch();
		AppHost.waitForText("UPDATE REQUIRED");
		AppHost.waitForText("This version of the app is no longer supported. Please update it to continue.");
		AppHost.waitForText("EXIT");
		assertTrue(AppHost.find(MainActivityTmp.getInstance(), "E-mail") == null);

		AppHost.click("UPDATE");
		Intent market = Shadows.shadowOf(MainActivityTmp.getInstance()).getNextStartedActivity();
		assertEquals("market://details?id=" + MainActivityTmp.getInstance().getPackageName(), market.getDataString());
	}
}
