package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** J33, the restart half of logout: the proxy activity (process ":default") asked to restart starts the launcher activity again and finishes (its process exit is trapped by the host and swallowed by the proxy's catch-all). */
@RunWith(RobolectricTestRunner.class)
public class LogoutRestartProxyTest {

	@Test
	public void restartRequestRelaunchesTheApp() {
		AppHost.backend(); // the host's process-exit trap (the proxy's own catch-all swallows it)
		ShadowHostProcess.processSuffix = ":default";
		Intent restart = new Intent(RuntimeEnvironment.getApplication(), TaxiCustomerActivityExternalProxy.class).putExtra("_system_requestCode", "20999");
		TaxiCustomerActivityExternalProxy proxy = Robolectric.buildActivity(TaxiCustomerActivityExternalProxy.class, restart).setup().get();
		assertTrue(proxy.isFinishing());
		Intent relaunch = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TaxiCustomerActivityMain.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
	}
}
