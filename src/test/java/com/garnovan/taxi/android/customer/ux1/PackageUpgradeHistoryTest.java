/*
 * Sends a package-replaced broadcast while preferences already hold an earlier version and one
 * history entry. It then checks three things: the stored version becomes the current one, a new
 * "version:seconds" entry is put in front of the old history with a "|" separator, and an upgrade
 * event is logged under the "GAv4" tag. The broadcast is handled on the main looper, so the looper
 * is idled before anything is read.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PackageUpgradeHistoryTest {

	@Test
	public void upgradeOverAnEarlierVersionIsAddedToTheHistory() {
		// a device where an earlier version of the app recorded its own upgrade
		AppPreferences.setUpgradeReceiverLastVersion("0.9.124");
		AppPreferences.setUpgradeReceiverHistory("0.9.124:1500000000|<unknown>");
		Application app = RuntimeEnvironment.getApplication();
		long before = System.currentTimeMillis() / 1000;
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();

		String version = DevConstants.env_app_version + ".124";
		assertEquals(version, AppPreferences.getUpgradeReceiverLastVersion());
		String history = AppPreferences.getUpgradeReceiverHistory();
		assertTrue(history, history.startsWith(version + ":") && history.endsWith("|0.9.124:1500000000|<unknown>"));
		// The seconds sit between the colon after the version and the first "|". They must fall
		// between the time taken before the broadcast and now.
		long at = Long.parseLong(history.substring(version.length() + 1, history.indexOf('|')));
		assertTrue(at >= before && at <= System.currentTimeMillis() / 1000);
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&ea=upgrade_to_version_" + version)));
	}
}
